/*
 * Turns the result of a location lookup into a map and passes it to a Weex JS callback, which is
 * invoked once for each result.
 */
package com.almefen.module;

import android.text.TextUtils;

import com.baidu.location.LocationClient;
import com.taobao.weex.bridge.JSCallback;
import com.almefen.location.LocationCallBack;

import java.util.HashMap;

import org.json.JSONObject;

class GetLocationCallBack
  implements LocationCallBack
{
  private final JSCallback callback;

  GetLocationCallBack(JSCallback callback)
  {
    this.callback = callback;
  }
  
  @Override
  public void locationFailure(LocationClient client)
  {
    HashMap<String, Object> result = new HashMap<String, Object>();
    result.put("status", "FAIL");
    result.put("errMsg", "FAIL");
    this.callback.invoke(result);
  }
  
  @Override
  public void locationSuccess(LocationClient client, double lon, double lat, String province, String city, String address)
  {
    new JSONObject();
    HashMap<String, Object> result = new HashMap<String, Object>();
    result.put("address", address);
    // The district key gets the full address string, the same value stored under address.
    result.put("district", address);
    // Coordinates are turned into strings by concatenation, so 116.4 becomes "116.4".
    result.put("lat", lat + "");
    result.put("lng", lon + "");
    result.put("city", city);
    // A null or empty city marks the result FAIL, although address and coordinates stay in the
    // map.
    if (TextUtils.isEmpty(city))
    {
      result.put("status", "FAIL");
      result.put("errMsg", "FAIL");
    }
    else
    {
      result.put("status", "OK");
      result.put("errMsg", "OK");
    }
    this.callback.invoke(result);
  }
}
