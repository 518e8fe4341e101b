package jp.co.lorrara.networkconnectivity.lib.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * 計測許諾状態を問い合わせに応じて返すContentProviderの基底クラス.
 */
public abstract class AbstractPermitLogProvider extends ContentProvider {

    /** The Constant URI. */
    public static final String URI = "content://%s.NetworkTestModuleProvider";

    /** The Constant projection. */
    private static final String[] projection = {
        "permitted"
    };

    /**
     * プロバイダに対して問い合わせを行うURI生成
     *
     * @param context the context
     * @return the default provider uri
     */
    public static Uri getDefaultProviderUri(Context context) {
        // The authority is the package name followed by ".NetworkTestModuleProvider", so each host
        // app exposes its own provider.
        return Uri.parse(String.format(URI, context.getApplicationInfo().packageName));
    }

    /**
     * プロバイダに対して問い合わせを行うURI生成
     *
     * @param packageName the package name
     * @return the provider uri
     */
    public static Uri getProviderUri(String packageName) {
        return Uri.parse(String.format(URI, packageName));
    }
    /**
     * delete
     *
     * @param uri
     * @param selection
     * @param selectionArgs
     * @return none support exception returned
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The provider is read-only: delete, insert, update and getType always throw.
        throw new IllegalArgumentException("unknown uri : " + uri);
    }

    /**
     * getType
     *
     * @param uri
     * @return none, always throws
     */
    @Override
    public String getType(Uri uri) {
        //Not supported exception
        throw new IllegalArgumentException("unknown uri : " + uri);
    }

    /**
     * insert process.
     *
     * @param uri
     * @param values
     * @return does not support exception
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new IllegalArgumentException("unknown uri : " + uri);
    }

    /**
     * onCreate
     *
     * @return always true
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * 許諾状態を1行のカーソルで返す.
     *
     * @param uri
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     * @return cursor
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // The caller's projection, selection and sort order are ignored; the result is always one
        // row with the single column "permitted".
        MatrixCursor cursor = new MatrixCursor(AbstractPermitLogProvider.projection);
        // The permission flag is read on each query, so callers see the current state.
        cursor.addRow(new Boolean[] { ServerConfig.isPermitted(getContext()) });
        return cursor;
    }

    /**
     * update
     *
     * @param uri
     * @param values
     * @param selection
     * @param selectionArgs
     * @return int
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        //Not supported exception
        throw new IllegalArgumentException("unknown uri : " + uri);
    }

}
