/*
 * Lets the user edit their avatar, nickname, birthday and gender, then saves them to the server.
 * initData fills the views from the launch Bundle, and onClick routes each tap to one of four
 * things: an image picker whose result arrives in onActivityResult under request code 112, the
 * InputNameFragment screen whose new name comes back as a "refreshName" bus event, a date picker,
 * or a gender dialog. Saving first runs ImageUploader on selectedImagePaths and then posts the
 * uploaded URL, or headUrl when that URL is empty, to saveMemberInfo. The gender field and the
 * displayed name and birthday texts are the values that get submitted.
 */
package com.galmelix.mall.aftersale;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.galmelix.mall.R;
import com.galmelix.mall.api.mine.MineApiManager;
import com.galmelix.mall.order.view.ImageUploader;
import com.galmelix.mall.order.view.UploadCallback;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.DateUtils;
import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.ImageLoadUtils;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;
import com.vellanor.common.widget.dialog.DialogBuilder;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateMemberInfoFragment extends BaseMvpFragment implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView saveView;
    private ImageView headImage;
    private RelativeLayout nameLayout;
    private RelativeLayout birthdayLayout;
    private RelativeLayout sexLayout;
    private TextView nameText;
    private TextView birthdayText;
    private TextView sexText;
    private String headUrl;
    private String nickname;
    private String birthday;
    /**
     * Server gender code: "1" or "2" when set from the dialog, otherwise whatever the "sex"
     * argument held.
     */
    private String gender;

    /**
     * Dialog items in a fixed order: index 0 maps to gender "1" and index 1 to "2", both in
     * initData and in the dialog handler.
     */
    private List<String> sexOptions = new ArrayList<>();
    /**
     * Null until the picker returns a result; handed unchanged to ImageUploader when the user
     * saves.
     */
    private ArrayList<String> selectedImagePaths;

    /**
     * The bundle must carry the keys read in initData: "head", "name", "brithday" and "sex".
     */
    public static UpdateMemberInfoFragment newInstance(Bundle bundle) {
        UpdateMemberInfoFragment fragment = new UpdateMemberInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; the fragment calls the uploader and the API service itself.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_update_member_info;
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void initViews() {
        toolbar = rootView.findViewById(R.id.toolbar);
        saveView = rootView.findViewById(R.id.member_save);
        headImage = rootView.findViewById(R.id.member_head);
        nameLayout = rootView.findViewById(R.id.member_name);
        birthdayLayout = rootView.findViewById(R.id.member_birthday);
        sexLayout = rootView.findViewById(R.id.member_sex);
        nameText = rootView.findViewById(R.id.member_name_tv);
        birthdayText = rootView.findViewById(R.id.member_birthday_tv);
        sexText = rootView.findViewById(R.id.member_sex_tv);
    }


    @Override
    protected void initData() {
        sexOptions.add("男");
        sexOptions.add("女");
        // Kept as the fallback avatar URL that saveMemberInfo submits when the upload yields an
        // empty URL.
        headUrl = getArguments().getString("head");
        nickname = getArguments().getString("name", "");
        // The key is read as "brithday", so callers must use that exact spelling or the field
        // starts empty.
        birthday = getArguments().getString("brithday", "");
        // A missing "sex" key defaults to "1", so the first option is shown.
        gender = getArguments().getString("sex", "1");
        ImageLoadUtils.loadHeadImage(headImage, headUrl);
        nameText.setText(nickname);
        birthdayText.setText(birthday);
        // Only "2" shows the second option; any other code shows the first. For example, "0"
        // displays 男, but gender stays "0" and is submitted unchanged unless the user picks again.
        switch (gender) {
            case "1":
                sexText.setText("男");
                break;
            case "2":
                sexText.setText("女");
                break;
            default:
                sexText.setText("男");
        }
        toolbar.setNavigationOnClickListener(v -> {
            pop();
        });
        headImage.setOnClickListener(this);
        saveView.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.member_save:
                // The loading view stays up until the upload fails or the update request's
                // onFinish runs.
                showLoading();
                // Uploads the picked image paths; a successful upload continues into
                // saveMemberInfo with the resulting URL.
                ImageUploader.upload(activity, "img", "mall", selectedImagePaths, new UploadCallback() {
                    @Override
                    public void onUploaded(String finalUrl) {
                        // Like the failure callback, this may arrive off the main thread.
                        activity.runOnUiThread(() -> saveMemberInfo(finalUrl));
                    }

                    @Override
                    public void onAllUploaded(List<String> finalUrlList) {

                    }

                    @Override
                    public void onUploadFailed(String message) {
                        // The failure callback may arrive off the main thread, so the loading view
                        // is hidden and the message shown on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       hideLoading();
                                                       ToastUtils.show(message);
                                                   }
                                               }
                        );
                    }
                });
                break;
            case R.id.member_head:
                pickImage();
                break;
            case R.id.member_name:
                ((SupportActivity) activity).start(InputNameFragment.newInstance(nameText.getText().toString()));
                break;
            case R.id.member_birthday:
                TimePickerView timePickerView = new TimePickerBuilder(activity, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // Only the label changes; saveMemberInfo reads the birthday back from this
                        // text, so the shown text is what gets submitted.
                        birthdayText.setText(DateUtils.format(date));
                    }
                }).build();
                timePickerView.show();
                break;
            case R.id.member_sex:
                DialogBuilder dialog = new DialogBuilder(context, 4);
                dialog.setTitle("性别");
                // which is the tapped index: 0 sets gender "1" and 1 sets "2". Any other index
                // leaves gender as it was.
                dialog.setItems(sexOptions, which -> {
                    switch (which) {
                        case 0:
                            gender = "1";
                            break;
                        case 1:
                            gender = "2";
                            break;
                        default:
                            break;
                    }
                    sexText.setText(sexOptions.get(which));
                });
                dialog.setCancelText("取消");
                dialog.show();
                break;
            default:
                break;
        }

    }

    /**
     * Builds a JSON body of birthday, gender, headUrl, id and nickName, reading birthday and
     * nickName from the labels. For example, if finalUrl is "" and the bundle gave a URL for
     * "head", that bundle URL is sent.
     */
    private void saveMemberInfo(String finalUrl) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("birthday", birthdayText.getText().toString());
        map.put("gender", gender);
        if (!TextUtils.isEmpty(finalUrl)) {
            map.put("headUrl", finalUrl);
        } else {
            map.put("headUrl", headUrl);
        }
        // The member id comes from the logged-in user held by UserManager.
        map.put("id", UserManager.getUser().getMemberId());
        map.put("nickName", nameText.getText().toString());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(map));
        // onFinish runs on success and on error, so the loading view opened in onClick is hidden
        // either way.
        MineApiManager.getApiService().updateMemberInfo(requestBody).compose(RxSchedulers.applySchedulers(this)).subscribe(new DefaultObserver<BasicResponse>() {
            @Override
            public void onSuccess(BasicResponse response) {
                ToastUtils.show(R.string.commit_sucess);
                // Broadcasts "refreshHeadImage" so bus subscribers elsewhere can reload the
                // member's avatar.
                EventBusUtils.post(new BusEvent("refreshHeadImage"));
            }

            @Override
            public void onFinish(Throwable e) {
                super.onFinish(e);
                hideLoading();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 112 must match the request code passed to builder.start in pickImage.
        if (requestCode == 112) {
            if (data != null) {
                // 获取选择器返回的数据
                selectedImagePaths = data.getStringArrayListExtra("select_result");

                boolean isCameraImage = data.getBooleanExtra("is_camera_image", false);
                Log.d("ImageSelector", "是否是拍照图片：" + isCameraImage);

                // The picker runs in single mode, so only the first path is previewed; the full
                // list is kept for the upload.
                String path = selectedImagePaths.get(0);
                ImageLoadUtils.loadHeadImage(headImage, path);

            }
        }
    }

    /**
     * Reacts only to "refreshName", sent back by the name editor, and puts its data into the name
     * label; other actions fall through.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOutMessage(BusEvent busEvent) {
        String action = busEvent.getAction();
        switch (action) {
            case "refreshName":
                nameText.setText(busEvent.getData().toString());
                break;
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        // Turns on bus subscription so onLoginOutMessage receives events.
        return true;
    }


    /**
     * Asks for camera and storage permissions together and opens the single-image, cropping picker
     * only when the combined result is granted; a denial does nothing.
     */
    private void pickImage() {
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission.request(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        ImageSelector.ImageSelectorBuilder builder = ImageSelector.builder();
                        builder.useCamera(true);
                        builder.setCrop(true);
                        builder.setSingle(true);
                        builder.canPreview(true);
                        builder.start(UpdateMemberInfoFragment.this, 112);
                    }
                });
    }
}
