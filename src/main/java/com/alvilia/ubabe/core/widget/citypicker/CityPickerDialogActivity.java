/*
 * Lets the user drill down from province to city to district over one JSON tree read from the
 * asset area.json, then returns the choice to the caller. onCreate fills the province list once,
 * and each tap refills the list below it. The province tap stores the chosen province's object in
 * cities, which the city tap then reads, so a city can only be picked after a province.
 * provinceName and cityName hold the earlier taps until finishWith packs them with the district
 * into the result intent.
 */
package com.alvilia.ubabe.core.widget.citypicker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alvilia.ubabe.R;
import com.alvilia.ubabe.core.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Province, city and district picker shown as a dialog. The data is the asset area.json (province
 * name to city name to the city's districts). Tapping a province lists its cities, a city its
 * districts, and a district (or a city without districts) returns RESULT_OK with the extras
 * ProviceName, CityName and DistrictName.
 */
public class CityPickerDialogActivity extends BaseActivity {

    /**
     * Parsed with Feature.OrderedField, so the province and city lists keep the order they have in
     * area.json rather than hash order.
     */
    private JSONObject provinces;
    /**
     * Object of the province tapped last, mapping each city name to its array of districts; it
     * stays null until the first province tap.
     */
    private JSONObject cities;
    private String provinceName;
    private String cityName;
    private ArrayAdapter<String> cityAdapter;
    private ArrayAdapter<String> districtAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_picker);
        provinces = JSON.parseObject(readAsset("area.json"), Feature.OrderedField);

        ListView provinceList = findViewById(R.id.province_list);
        final ListView cityList = findViewById(R.id.city_list);
        ListView districtList = findViewById(R.id.district_list);
        // The province list is filled only here; the city and district lists start empty and are
        // refilled by the click listeners below.
        provinceList.setAdapter(adapter(new ArrayList<>(provinces.keySet())));
        cityAdapter = adapter(new ArrayList<String>());
        cityList.setAdapter(cityAdapter);
        districtAdapter = adapter(new ArrayList<String>());
        districtList.setAdapter(districtAdapter);

        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a province also empties the district list, so districts of a city from
                // another province can no longer be tapped.
                provinceName = (String) parent.getItemAtPosition(position);
                cities = provinces.getJSONObject(provinceName);
                show(cityAdapter, new ArrayList<>(cities.keySet()));
                show(districtAdapter, new ArrayList<String>());
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cityName = (String) parent.getItemAtPosition(position);
                JSONArray districts = cities.getJSONArray(cityName);
                // A city with a missing or empty district array ends the picker at once, with an
                // empty string as DistrictName.
                if (districts == null || districts.isEmpty()) {
                    finishWith("");
                    return;
                }
                show(districtAdapter, districts.toJavaList(String.class));
            }
        });
        districtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                finishWith((String) parent.getItemAtPosition(position));
            }
        });
    }

    /**
     * Both names are set by the time this runs, because the city list stays empty until a province
     * is tapped and the district list until a city is.
     */
    private void finishWith(String districtName) {
        Intent data = new Intent();
        data.putExtra("ProviceName", provinceName);
        data.putExtra("CityName", cityName);
        data.putExtra("DistrictName", districtName);
        setResult(RESULT_OK, data);
        finish();
    }

    private ArrayAdapter<String> adapter(List<String> items) {
        return new ArrayAdapter<>(this, R.layout.city_picker_item, items);
    }

    /**
     * Replaces the adapter's whole contents; ArrayAdapter notifies its ListView on clear and
     * addAll.
     */
    private static void show(ArrayAdapter<String> adapter, List<String> items) {
        adapter.clear();
        adapter.addAll(items);
    }

    /**
     * Reads the whole asset into memory in 8 KB chunks and decodes it as UTF-8. An IOException
     * becomes an IllegalStateException carrying the asset name, so onCreate fails rather than
     * showing empty lists.
     */
    private String readAsset(String name) {
        try (InputStream in = getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(name, e);
        }
    }
}
