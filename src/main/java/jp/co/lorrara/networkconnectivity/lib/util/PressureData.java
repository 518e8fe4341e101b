/*
 * Plain holder; fields stay null until a reading is stored.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

import java.util.Date;

/**
 * 気圧センサの値.
 */
public class PressureData {
    public Float value;
    public Integer accuracy;
    public Date date;
}
