package com.lantera.qinghua.ui.person;

import android.content.Intent;

import com.lantera.qinghua.R;
import com.lantera.qinghua.adapter.MergedDataAdapter;
import com.lantera.qinghua.model.CarInfoModel;
import com.lantera.qinghua.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 选择爱车品牌: the brands of CarInfoModel under sticky letter headers. A brand opens
 * CarSubNameChooseActivity (request 1); the model chosen there is handed back to the caller.
 */
public class CarNameChooseActivity extends BaseActivity {

    /**
     * One brand: its name, index letter and logo drawable.
     */
    public static class CarModelPref {
        public String carTradeName;
        public char indexChar;
        public int resID;
    }

    @Override
    protected void initView() {
        mLeftTextView.setText("选择品牌");
        setContentView(R.layout.activity_car_name_choose);
        // The adapter's sections need the brands ordered by index letter.
        List<CarModelPref> brands = new ArrayList<>(CarInfoModel.carModelPrefs);
        Collections.sort(brands, new Comparator<CarModelPref>() {
            @Override
            public int compare(CarModelPref p1, CarModelPref p2) {
                return p1.indexChar - p2.indexChar;
            }
        });
        MergedDataAdapter adapter = new MergedDataAdapter(this);
        adapter.setDataAddIndexView(brands);
        ((StickyListHeadersListView) findViewById(R.id.slv_car_name)).setAdapter(adapter);
    }

    @Override
    protected boolean showActionBar() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
