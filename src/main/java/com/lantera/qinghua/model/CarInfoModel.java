/*
 * Reads the bundled garage JSON into static tables for the car chooser: the full list, a map from
 * model to car, one CarModelPref per brand in first-seen order, and each brand's list of CarInfoE
 * rows. Brands and models get an uppercase index letter, with a Chinese first character replaced
 * by its pinyin initial. Each logo file name is resolved to a drawable. loadCarData rebuilds all
 * four tables and returns false if anything throws.
 */
package com.lantera.qinghua.model;

import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.CarInfo;
import com.lantera.qinghua.ui.person.CarNameChooseActivity;
import com.lantera.qinghua.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class CarInfoModel {
	/**
	 * Insertion order follows the JSON; a later car with the same model replaces the earlier
	 * entry.
	 */
	public static HashMap<String,CarInfo> mCarData = new LinkedHashMap<String, CarInfo>(2000, 0.75f);
	public static ArrayList<CarInfo> carInfos = new ArrayList<CarInfo>();
	public static ArrayList<CarNameChooseActivity.CarModelPref> carModelPrefs = new ArrayList<CarNameChooseActivity.CarModelPref>();
	public static HashMap<String,ArrayList<CarInfoE>> carsDetail = new LinkedHashMap<String, ArrayList<CarInfoE>>();

	/**
	 * 加载raw/garage中的车库汽车品牌信息文件
	 */
	public static boolean loadCarData() {
		Resources resources = QingHuaApplication.getInstance().getResources();
		InputStream inputStream = null;
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		try {
			inputStream = resources.openRawResource(R.raw.garage);
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = inputStream.read(buffer)) != -1) {
				s.write(buffer, 0, length);
			}
			// Bytes are decoded with the platform default charset.
			String result = new String(s.toByteArray()).trim();
			Type type = new TypeToken<ArrayList<CarInfo>>() {
			}.getType();

			// Every load starts from empty tables, so a repeat call (each splash) does not add
			// duplicates.
			carInfos.clear();
			mCarData.clear();
			carModelPrefs.clear();
			carsDetail.clear();
			carInfos = new Gson().fromJson(result, type);

			for (CarInfo carInfo : carInfos) {
				mCarData.put(carInfo.model, carInfo);

				// A brand's first car creates its CarModelPref and detail list; later cars of that
				// brand only append to that list.
				if (!carsDetail.containsKey(carInfo.brand)) {
					CarNameChooseActivity.CarModelPref carModelPref = new CarNameChooseActivity.CarModelPref();
					carModelPref.carTradeName = carInfo.brand;
					// Example: brand "audi" gives 'A'. An empty brand makes substring throw, and
					// the load returns false.
					char indexChar = carModelPref.carTradeName.substring(0, 1).toUpperCase().charAt(0);
					if (StringUtils.isChinese(indexChar)){
						indexChar = StringUtils.toSimplePinyin(carModelPref.carTradeName.substring(0, 1)).toUpperCase().charAt(0);
					}
					carModelPref.indexChar = indexChar;
					// The drawable name is the logo up to its first dot, e.g. "audi.png" looks up
					// drawable/audi; a logo with no dot makes substring throw and the load fail.
					int resID = resources.getIdentifier(QingHuaApplication.getInstance().getPackageName() + ":drawable/" + carInfo.logo.substring(0, carInfo.logo.indexOf(".")), null, null);
					// getIdentifier returns 0 when no drawable has that name, so the default logo
					// is used.
					if (resID == 0)
						carModelPref.resID = R.drawable.default_car_logo;
					else
						carModelPref.resID = resID;
					ArrayList<CarInfoE> carInfoEs = new ArrayList<CarInfoModel.CarInfoE>();
					if (TextUtils.isEmpty(carInfo.name)){
						// An empty name becomes "#" so substring(0, 1) below has a character to
						// read.
						carInfo.name = "#";
					}
					indexChar = carInfo.name.substring(0, 1).toUpperCase().charAt(0);
					if (StringUtils.isChinese(indexChar)){
						indexChar = StringUtils.toSimplePinyin(carInfo.name.substring(0, 1)).toUpperCase().charAt(0);
					}
					CarInfoE carInfoE = new CarInfoE(carInfo, indexChar, carModelPref.resID);
					carInfoEs.add(carInfoE);
					carModelPrefs.add(carModelPref);
					carsDetail.put(carInfo.brand, carInfoEs);
				} else {
					if (TextUtils.isEmpty(carInfo.name)){
						carInfo.name = "#";
					}
					char indexChar = carInfo.name.substring(0, 1).toUpperCase().charAt(0);
					if (StringUtils.isChinese(indexChar)){
						indexChar = StringUtils.toSimplePinyin(carInfo.name.substring(0, 1)).toUpperCase().charAt(0);
					}
					int resID = resources.getIdentifier(QingHuaApplication.getInstance().getPackageName() + ":drawable/" + carInfo.logo.substring(0, carInfo.logo.indexOf(".")), null, null);
					if (resID == 0)
						resID = R.drawable.default_car_logo;
					CarInfoE carInfoE = new CarInfoE(carInfo, indexChar, resID);
					carsDetail.get(carInfo.brand).add(carInfoE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The tables were cleared before parsing, so after a failure they may hold a partial
			// result.
			return false;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}

	/**
	 * One chooser row: the car, the index letter taken from its name, and its logo resource id.
	 */
	public static class CarInfoE{
		public CarInfo carInfo;
		public char indexChar;
		public int resId;
		public CarInfoE(CarInfo carInfo, char indexChar, int resId){
			this.carInfo = carInfo;
			this.indexChar = indexChar;
			this.resId = resId;
		}
	}
}
