package com.almefen.adapter.carwash;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The car list of MyCarListAdapter with the car of the given name marked (the car whose upkeep
 * records are shown) in place of the current car.
 */
public class UpkeepRecordCarAdapter extends MyCarListAdapter {

	public UpkeepRecordCarAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * Must come before setDatas, which marks the car with this name.
	 */
	public void setCarName(String carName) {
		// Replaces the parent's selected car with one that holds only CAR_NAME. A null name
		// becomes "".
		mSelctedCar = new JSONObject();
		try {
			mSelctedCar.put("CAR_NAME", carName == null ? "" : carName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
