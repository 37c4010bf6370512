package cz.obrirel.tv.schedule.grid.entity;

import android.os.Parcelable;

/**
 * Společný základ pro wrappery používané v UI.
 */
public abstract class WrapBase implements Parcelable {
}
