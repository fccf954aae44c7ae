package com.galmelix.mall;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.galmelix.mall.fragments.login.LoginActivity;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.vellanor.common.base.BaseApplication;

/**
 * The app's Application: starts the router the screens navigate with.
 */
public class MallApplication extends BaseApplication {

    static {
        // The refresh kernel brings no header of its own; without one a pull refreshes nothing.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new ClassicsHeader(context));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ARouter finds its route groups by scanning the APK's dex files. Where there are none to
        // scan, the library's own group (its interceptor service, looked up during init) goes in
        // before init, and the app's one navigated route after it.
        try {
            LogisticsCenter.addRouteGroupDynamic("arouter", new ARouter$$Group$$arouter());
        } catch (ReflectiveOperationException e) {
            // A group that can't be built stops the app's start, rather than letting init run
            // without it.
            throw new IllegalStateException(e);
        }
        ARouter.init(this);
        // Key "/user/LoginActivity" in group "user". It is added after init, as the comment above
        // says.
        ARouter.getInstance().addRouteGroup(atlas -> atlas.put("/user/LoginActivity",
                RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/user/loginactivity", "user",
                        null, -1, Integer.MIN_VALUE)));
    }
}
