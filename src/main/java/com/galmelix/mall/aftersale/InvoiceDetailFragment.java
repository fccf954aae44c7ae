/*
 * Shows one order's invoice details: order number, submit date, invoice head, type and status.
 * initData reads the order number from the arguments and the current member id, and onLazyInitView
 * then sends the request with both. The success handler fills the text views, maps the type and
 * status codes to labels, and makes the type view show a toast about how that invoice type is
 * delivered.
 */
package com.galmelix.mall.aftersale;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galmelix.mall.R;
import com.galmelix.mall.api.mine.MineApiManager;
import com.galmelix.mall.fragments.my.bean.InvoiceDetailBean;
import com.vellanor.common.base.BaseSwipeBackFragment;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.RxSchedulers;
import com.vellanor.common.utils.ToastUtils;
import com.vellanor.common.utils.UserManager;

public class InvoiceDetailFragment extends BaseSwipeBackFragment {
    private Toolbar toolbar;
    private TextView statusView;
    private TextView orderNoView;
    private TextView dateView;
    private TextView typeView;
    private TextView headView;
    private String orderNumber;
    private String memberId;

    /**
     * The order number is stored under "orderNumber", the key initData reads back.
     */
    public static InvoiceDetailFragment newInstance(String orderNo) {
        Bundle args = new Bundle();
        args.putString("orderNumber", orderNo);
        InvoiceDetailFragment fragment = new InvoiceDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_invoice_detail;
    }

    @Override
    protected void initViews() {
        toolbar = findView(R.id.toolbar);
        statusView = findView(R.id.invoice_status);
        orderNoView = findView(R.id.order_number);
        dateView = findView(R.id.order_date);
        typeView = findView(R.id.invoice_type);
        headView = findView(R.id.invoice_name);
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void initData() {
        toolbar.setNavigationOnClickListener(v -> pop());
        // This argument is read here rather than in initViews. onLazyInitView relies on initData
        // having already set orderNumber and memberId.
        orderNumber = getArguments().getString("orderNumber");
        memberId = UserManager.getUser().getMemberId();
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        loadInvoiceDetail();
    }

    private void loadInvoiceDetail() {
        // Member id and order number are passed straight to the API call rather than in a JSON
        // body.
        MineApiManager.getApiService().getInvoiceDetail(memberId, orderNumber)
                .compose(RxSchedulers.applySchedulers(this))
                .subscribe(new DefaultObserver<BasicResponse<InvoiceDetailBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<InvoiceDetailBean> basicResponse) {
                        InvoiceDetailBean bean = basicResponse.getData();
                        // Fields of the response data are used without a null check on the data
                        // itself.
                        orderNoView.setText(bean.getOrderNo());
                        dateView.setText(bean.getSubmitDate());
                        dateView.setText(bean.getSubmitDate());
                        headView.setText(bean.getInvoiceHead());
                        // Only codes "3" and "4" get a label; any other code leaves typeView's
                        // text unchanged.
                        switch (bean.getInvoiceType()) {
                            case "3":
                                typeView.setText("增值税专用发票");
                                break;
                            case "4":
                                typeView.setText("增值税普通电子发票");
                                break;
                        }
                        // A null or empty status becomes "", which matches no case and leaves
                        // statusView unchanged; the mapping is needed because a switch on a null
                        // String throws NullPointerException.
                        switch (TextUtils.isEmpty(bean.getInvoiceStatus()) ? "" : bean.getInvoiceStatus()) {
                            case "1":
                                statusView.setText("已开具");
                                break;
                            case "2":
                                statusView.setText("未开具");
                                break;
                        }

                        // The listener captures this response's bean, so the toast follows the
                        // type from the latest successful load.
                        typeView.setOnClickListener(v -> {
                            switch (bean.getInvoiceType()) {
                                case "3":
                                    ToastUtils.show("发票将通过邮寄的方式发送给您，请注意查收");
                                    break;
                                case "4":
                                    ToastUtils.show("电子发票已发送至您的邮箱，请注意查收");
                                    break;
                            }
                        });
                    }
                });
    }
}
