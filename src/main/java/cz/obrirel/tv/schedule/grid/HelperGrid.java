package cz.obrirel.tv.schedule.grid;

import android.content.Context;

import cz.obrirel.tv.utils.HelperSize;

import java.math.BigDecimal;

import org.joda.time.DateTimeUtils;
import org.joda.time.Minutes;
import org.joda.time.ReadableInstant;

/**
 * Metody pro handlování času, délky, velikosti apod..
 */
public final class HelperGrid {

  /**
   * Empty constructor for prohibite creation objects from this class
   */
  private HelperGrid() {}

  /**
   * Vypočítej šířku v px z času start a času konec
   */
  public static int pixelsBetweenTimes(Context context, ReadableInstant start, ReadableInstant end) {
    return convertMinutesToPixels(context, Minutes.minutesBetween(start, end));
  }

  /**
   * Convert minutes to pixels
   */
  public static int convertMinutesToPixels(Context context, Minutes minutes) {
    return convertMinutesToPixels(context, minutes.getMinutes());
  }

  public static int convertMinutesToPixels(Context context, int minutes) {
    // Pixels are minutes times display scale times 10, truncated. For example, 30 minutes at scale
    // 2.0 gives 600 px.
    return BigDecimal.valueOf(minutes).multiply(BigDecimal.valueOf(HelperSize.displayScale(context))).multiply(BigDecimal.TEN).intValue();
  }

  /**
   * Percent of the programme already elapsed, from 1 to 99. It returns 0 when the programme has
   * not started, has ended, or has zero length. For example, started 30 of 60 minutes ago gives
   * 50. The division floors to a whole number.
   */
  public static int programmeProgress(long start, long length) {
    // Check invalid divider
    if (length == 0) return 0;
    // Get 100% progress value in programme
    BigDecimal value = BigDecimal.valueOf(100).multiply(BigDecimal.valueOf(DateTimeUtils.currentTimeMillis() - start)).divide(BigDecimal.valueOf(length), BigDecimal.ROUND_FLOOR);
    // Round
    int _value = value.intValue();

    // Min > progress too small
    if (_value <= 0) return 0;
    // Max < 100 progress on end program
    else if (_value >= 100) return 0;

    return _value;
  }

}
