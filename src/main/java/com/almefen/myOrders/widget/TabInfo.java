/*
 * Describes one tab: an id, a label, normal and selected icons, tip and dot flags, and the
 * fragment class to show. createFragment creates that fragment on first use through reflection and
 * caches it. The Parcelable form carries only id, name, iconId and notifyChange. After a round
 * trip the selected icon, tip flags, fragment class and cached fragment are back at their
 * defaults.
 */
package com.almefen.myOrders.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.lang.reflect.Constructor;

public class TabInfo implements Parcelable {

  private int id;
  private String name = null;
  private int iconId;
  private int iconIdSelected;
  
  public boolean hasTipIcon = false;
  public boolean	hasTipText = false;
  public int tipNumber = 0;
  public boolean hasShowDot = false;
   /**
    * Cache filled by createFragment; once it is set, the same instance is returned every time.
    */
   public Fragment fragment = null;
   public boolean notifyChange = false;
   /**
    * createFragment needs this class to have a public no-argument constructor.
    */
   public Class fragmentClass = null;
  
  
  public TabInfo(int id, String name, Class fragmentClass) {
    // Icon ids default to 0 here.
    this(id, name, 0, 0, fragmentClass);
  }
  
  public TabInfo(int id, String name, int iconId, Class fragmentClass) {
      this.id = id;
      this.name = name;
      this.iconId = iconId;
      this.fragmentClass = fragmentClass;
    }
  
  public TabInfo(int id, String name, int iconId, boolean hastip,boolean	hasTipText, Class fragmentClass) {
    this.id = id;
    this.name = name;
    this.iconId = iconId;
    this.hasTipIcon = hastip;
    this.hasTipText = hasTipText;
    this.fragmentClass = fragmentClass;
  }
  
  public TabInfo(int id, String name, boolean hastip,boolean	hasTipText, Class fragmentClass) {
    // Delegates with both icon ids at 0, then sets the two tip flags.
    this(id, name, 0, 0, fragmentClass);
      this.hasTipIcon = hastip;
      this.hasTipText = hasTipText;
    }

  public TabInfo(int id, String name, int iconId, int iconIdSelected, Class fragmentClass) {
    this.id = id;
    this.name = name;
    this.iconId = iconId;
    this.iconIdSelected = iconIdSelected;
    this.fragmentClass = fragmentClass;
  }
  
  public TabInfo(int id, String name, int iconId, int iconIdSelected, Class fragmentClass,boolean hasShowDot){
  	this.id = id;
  	this.name = name;
  	this.iconId = iconId;
  	this.iconIdSelected = iconIdSelected;
  	this.fragmentClass = fragmentClass;	
  	this.hasShowDot = hasShowDot;
  }
  
  public void setId(int id) {
    this.id = id;
  }

  public int getId() {
    return id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setIconIdSelected(int iconIdSelected) {
    this.iconIdSelected = iconIdSelected;
  }

  public int getIconIdSelected() {
    return iconIdSelected;
  }

  public void setIconId(int iconId) {
    this.iconId = iconId;
  }

  public int getIconId() {
    return iconId;
  }
  
  public Fragment createFragment()
  {
    if (fragment == null)
    {
      
      try
      {
        // getConstructor finds only a public no-argument constructor. Any failure, including a
        // null fragmentClass, is printed and leaves fragment null, so null is returned and the
        // next call tries again.
        Constructor constructor = fragmentClass.getConstructor();
        fragment = (Fragment) constructor.newInstance();
        
        // The fragment is logged right after construction, before any manager has added it.
        int fragmentId = fragment.getId();
        
        Log.e("test", "fragmentId="+fragmentId);
        
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      
    }
    
    return fragment;
  }
  
  @Override
  public int describeContents() {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.id);
    dest.writeString(this.name);
    dest.writeInt(this.iconId);
    // The boolean is written as 1 or 0; the Parcel constructor turns 1 back into true.
    dest.writeInt(this.notifyChange ? 1 : 0);
  }
  
  public static final Parcelable.Creator <TabInfo> CREATOR
  = new Parcelable.Creator <TabInfo> ()
    {
    
    @Override
    public TabInfo createFromParcel(Parcel source) {
      return new TabInfo(source);
    }

    @Override
    public TabInfo[] newArray(int size) {
      return new TabInfo[size];
    }
    };
    
  public TabInfo(Parcel source) {
    // Fields are read in the same order writeToParcel writes them, so the two must be changed
    // together.
    this.id = source.readInt();
    this.name = source.readString();
    this.iconId = source.readInt();
    this.notifyChange = source.readInt() == 1 ? true : false;
  }
  
}
