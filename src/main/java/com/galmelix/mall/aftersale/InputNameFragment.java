/*
 * Lets the user edit a name. It shows the name passed to newInstance and, on save, posts a
 * "refreshName" BusEvent carrying the entered text before popping itself; the toolbar back arrow
 * pops without posting anything.
 */
package com.galmelix.mall.aftersale;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.galmelix.mall.R;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.BusEvent;
import com.vellanor.common.utils.EventBusUtils;

public class InputNameFragment extends BaseMvpFragment {
    private EditText nameInput;
    private Button saveButton;

    /**
     * The name is stored under "name" and put into the input field in initViews.
     */
    public static InputNameFragment newInstance(String name) {
        Bundle args = new Bundle();
        args.putString("name", name);
        InputNameFragment frag = new InputNameFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.input_name_fragment;
    }

    @Override
    protected void initViews() {
        String name = getArguments().getString("name");
        Toolbar toolbar = findView(R.id.toolbar);
        nameInput = findView(R.id.edt_name);
        saveButton = findView(R.id.btn_save);

        nameInput.setText(name);
        toolbar.setNavigationOnClickListener(view -> {
            pop();
        });
        saveButton.setOnClickListener(view -> {
            // The text is sent exactly as typed, including an empty string, and other parts of the
            // program receive it through the event bus.
            EventBusUtils.post(new BusEvent("refreshName", nameInput.getText().toString()));
            pop();
        });

    }


    @Override
    protected void initData() {

    }
}
