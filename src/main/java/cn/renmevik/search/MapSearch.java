/*
 * Keyword search over the point layers of a spatial database file, returning the text records a
 * MapView supplies for each hit. The constructor asks the MapView to open the file and finalize
 * asks it to close it, while search opens its own read-only SQLite connection on each call. search
 * runs the same LIKE query over ten fixed point tables in order. It takes the first column of each
 * matching row as a record id and passes it with the layer number to getGisInfo to get the result
 * string.
 */
package cn.renmevik.search;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.renmevik.MapView;

import java.util.ArrayList;
import java.util.List;

/**描述：地图查找功能对象
 */
public class MapSearch {
    private MapView mapView=null;
    private String databasePath = null;

    /**
     * The MapView keeps the database open from here until finalize runs, and the garbage collector
     * schedules that at an unpredictable time or not at all.
     */
    public MapSearch(MapView mapview, String databasePath){
        this.mapView = mapview;
        this.databasePath = databasePath;
        //初始化空间数据库文件
        mapview.openGisDB(databasePath);
    }

    protected void finalize() throws Throwable {
        super.finalize();
        //关闭数据库
        mapView.closeGisDB();
    }

    /**
     * A null or empty query returns an empty list without opening the database. Results keep table
     * order: all point_0 hits first, then point_5, and so on up to point_21; hits from different
     * tables are all kept, even if equal.
     */
    public List<String> search(String s){
        List<String> list = new ArrayList();

        if(s!=null  && s.length()>0){
            String searchStr = "";
            // This is a separate read-only connection to the same file, closed at the end of the
            // search, also when it fails.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath,null,SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = null;
            try {

            // Each table names its id column differently, but each loop reads column 0 as the
            // record id.
            cursor = queryTable(db,"point_0","id",s);
            if(cursor!=null){
                while (cursor.moveToNext()) {
                    // The layer number passed on matches the table suffix: rows from point_5 go to
                    // layer 5, and so on.
                    searchStr = getGisInfo(0,cursor.getString(0));
                    if(searchStr!=null && searchStr.length()>=0)
                        list.add(searchStr);
                }
                cursor.close();
            }

            cursor = queryTable(db,"point_5","OBJECTID",s);
            if(cursor!=null) {
                while (cursor.moveToNext()) {
                    searchStr = getGisInfo(5,cursor.getString(0));
                    if(searchStr!=null && searchStr.length()>=0)
                        list.add(searchStr);
                }
                cursor.close();
            }

            cursor = queryTable(db,"point_12","ANGEL",s);
            if(cursor!=null) {
                while (cursor.moveToNext()) {
                    searchStr = getGisInfo(12,cursor.getString(0));
                    if(searchStr!=null && searchStr.length()>=0)
                        list.add(searchStr);
                }
                cursor.close();
            }

            cursor = queryTable(db,"point_13","ANGEL",s);
            if(cursor!=null) {
                while (cursor.moveToNext()) {
                    searchStr = getGisInfo(13,cursor.getString(0));
                    if(searchStr!=null && searchStr.length()>=0)
                        list.add(searchStr);
                }
                cursor.close();
            }

            cursor = queryTable(db,"point_14","ANGEL",s);
            if(cursor!=null) {
                while (cursor.moveToNext()) {
                    searchStr = getGisInfo(14,cursor.getString(0));
                    if(searchStr!=null && searchStr.length()>=0)
                        list.add(searchStr);
                }
                cursor.close();
            }

            cursor = queryTable(db,"point_16","ANGEL",s);
            if(cursor!=null) {
                while (cursor.moveToNext()) {
                    searchStr = getGisInfo(16,cursor.getString(0));
                    if(searchStr!=null && searchStr.length()>=0)
                        list.add(searchStr);
                }
                cursor.close();
            }

            cursor = queryTable(db,"point_17","ANGEL",s);
            if(cursor!=null) {
                while (cursor.moveToNext()) {
                    searchStr = getGisInfo(17,cursor.getString(0));
                    if(searchStr!=null && searchStr.length()>=0)
                        list.add(searchStr);
                }
                cursor.close();
            }

            cursor = queryTable(db,"point_18","ANGEL",s);
            if(cursor!=null) {
                while (cursor.moveToNext()) {
                    searchStr = getGisInfo(18,cursor.getString(0));
                    if(searchStr!=null && searchStr.length()>=0)
                        list.add(searchStr);
                }
                cursor.close();
            }

            cursor = queryTable(db,"point_20","ANGEL",s);
            if(cursor!=null) {
                while (cursor.moveToNext()) {
                    searchStr = getGisInfo(20,cursor.getString(0));
                    if(searchStr!=null && searchStr.length()>=0)
                        list.add(searchStr);
                }
                cursor.close();
            }

            cursor = queryTable(db,"point_21","ANGEL",s);
            if(cursor!=null) {
                while (cursor.moveToNext()) {
                    searchStr = getGisInfo(21,cursor.getString(0));
                    if(searchStr!=null && searchStr.length()>=0)
                        list.add(searchStr);
                }
                cursor.close();
            }

            } finally {
                // A failed query or record id still closes the open cursor and the connection.
                if(cursor!=null)
                    cursor.close();
                db.close();
            }

        }

        return list;

    }

    /**
     * 获取数据库实体数据.
     * @param layerId 图层ID
     * @param recordId 记录ID
     * @return 数据库实体数据
     */
    private String getGisInfo(int layerId,String recordId){
        String attrInfo = "";
        // Integer.valueOf throws NumberFormatException for a null or non-numeric id. That
        // exception propagates out of search after its finally block closes the cursor and
        // connection.
        attrInfo = mapView.getGisInfoFromDB(0,layerId,Integer.valueOf(recordId));
        return attrInfo;
    }

    /**
     * 查询数据库表.
     * @param db 数据库对象
     * @param table 表名
     * @param field 字段
     * @param s 查询字符
     * @return 数据库指针
     */
    private static Cursor queryTable(SQLiteDatabase db,String table,String field,String s){

        // The table and field names are concatenated into the SQL, so callers may pass only fixed
        // identifiers; the user text goes in as a bound argument.
        String qr = "select "+field+" from "+table+" where name like ?";

        // Wrapping the text in % makes this a substring match: "park" matches "North park gate". A
        // % or _ inside s is not escaped and acts as a LIKE wildcard. SQLite's LIKE ignores case
        // only for ASCII letters.
        Cursor cursor = db.rawQuery(qr, new String[]{"%"+s+"%"});

        return cursor;
    }
}
