/*
 * Shared parent of the schedule entities: it passes JSON or Parcel construction to E and requires
 * one programme list.
 */
package cz.obrirel.tv.net.entity;

import android.os.Parcel;

import java.util.List;

import org.json.JSONObject;

public abstract class EScheduleBase extends E {
  EScheduleBase(JSONObject json) {
    super(json);
  }

  EScheduleBase(Parcel in) {
    super(in);
  }

  public abstract List<EProgrammeChannel> getList();
}
