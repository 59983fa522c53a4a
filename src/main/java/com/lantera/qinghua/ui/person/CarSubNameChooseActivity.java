/*
 * Builds the list of model names for one brand from CarInfoModel.carsDetail, returns the tapped
 * model's key as the activity result and closes at once.
 */
package com.lantera.qinghua.ui.person;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lantera.qinghua.R;
import com.lantera.qinghua.model.CarInfoModel;
import com.lantera.qinghua.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择车型: the models of the brand passed as "car_sub_name". A tap returns RESULT_OK with the
 * chosen "model" key (of CarInfoModel.mCarData).
 */
public class CarSubNameChooseActivity extends BaseActivity {

    @Override
    protected void initView() {
        String brand = getIntent().getStringExtra("car_sub_name");
        mLeftTextView.setText(brand);
        setContentView(R.layout.activity_car_sub_name_choose);
        // A brand that is absent from carsDetail gives an empty list rather than null, so the loop
        // and the adapter still work and show no rows.
        final List<CarInfoModel.CarInfoE> cars = CarInfoModel.carsDetail.containsKey(brand)
                ? CarInfoModel.carsDetail.get(brand) : new ArrayList<CarInfoModel.CarInfoE>();
        // names is filled in the same order as cars, so one list position indexes both; e.g.
        // tapping row 2 returns the model of cars.get(2).
        List<String> names = new ArrayList<>();
        for (CarInfoModel.CarInfoE car : cars) {
            names.add(car.carInfo.name);
        }
        ListView listView = (ListView) findViewById(R.id.lv_car_sub_name);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // CarNameChooseActivity passes this intent on unchanged to its own caller.
                intent.putExtra("model", cars.get(position).carInfo.model);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected boolean showActionBar() {
        return true;
    }
}
