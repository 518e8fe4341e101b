package jp.co.lorrara.networkconnectivity.lib.db.dto;

/**
 * LifelogDatabase のキーと値の1行.
 */
public class LifelogInfo {

    public long id;

    public String key;

    public String value;
}
