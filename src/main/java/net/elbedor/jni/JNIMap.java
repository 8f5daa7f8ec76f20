/*
 * Declares the Java side of a native map library. Every method is static native, so a call goes
 * straight into the showmap library that the static block loads when the class is first
 * initialized. Most methods take an int map handle first, under names such as id, mapID, map_id or
 * mapid, and new_map returns an int of that type; no Java code checks that a handle is live.
 * Results come back as primitives, arrays, strings or objects built by native code (LonLatPoint,
 * DatVer, RLayerInfo), which ties those classes' layout to the library.
 */
package net.elbedor.jni;

import android.util.Log;

import net.elbedor.DatVer;
import net.elbedor.LonLatPoint;
import net.elbedor.RLayerInfo;

/**
 * JNI binds each method to an exported symbol built from package, class and method name, with each
 * underscore written as _1, so new_map must exist as Java_net_elbedor_jni_JNIMap_new_1map.
 * Renaming a method or moving the class therefore breaks the link at call time, not at compile
 * time.
 */
public class JNIMap
{
  public static native int new_map();

  public static native void delete_map(int id);

  public static native void destory_map(int id);

  public static native void setOverLayImage(int id, int image_id);

  public static native void re_init(int id);

  /**
   * Width, height and dpi are passed through as given; Java checks none of them.
   */
  public static native void onInit(int id, int w, int h, double dpi);

  public static native void pause_map(int id);

  public static native void resume_map(int id);

  public static native void set_map_active(int map_id, boolean active);

  public static native int getX(int id);

  public static native int getY(int id);

  public static native int getAngle(int id);

  public static native int getAngleX(int id);

  public static native int getScale(int id);

  public static native int getMaxScale(int id);

  public static native int getMinScale(int id);

  /**
   * The returned LonLatPoint is built in native code, so its constructor or fields must stay as
   * the library expects; a mismatch shows up only when this call runs.
   */
  public static native LonLatPoint get_point_pt_result(int id, int l, int g);

  /**
   * The array and its length both come from native code; the caller passes no count.
   */
  public static native LonLatPoint[] get_line_pt_result(int id, int l, int smid);

  public static native LonLatPoint[] get_area_pt_result(int id, int l, int smid);

  public static native void setScale(int id, int s);

  public static native void setAngle(int id, int angle);

  public static native void setAngleX(int id, int angle_x);

  public static native int autorize_map(String userName);

  public static native int renderBaseMap(int id);

  public static native void changMapLayer(int id, int type);

  /**
   * fileContent is handed over as a Java byte array with a separate w and h, and nothing in Java
   * relates those sizes to the array's length.
   */
  public static native int add_map_icon(int mapID, byte[] fileContent, int w, int h, float anchor_x, float anchor_y, double cx, double cy, int depth, int angle, boolean show);

  public static native int add_marker_graphics(int mapID, int id, int index, int shape, int color, int size, double cx, double cy, int icon_w, int icon_h, float anchor_x, float anchor_y);

  public static native int add_tile_layer(int mapID, String url, int tileW, int tileH);

  public static native int add_tdt_layer(int mapID, String url, int tileW, int tileH);

  public static native int add_line_graphics(int map_id, int layer_id, int color, float line_width, int x_line, int x_len);

  public static native int add_area_graphics(int map_id, int layer_id, int color);

  /**
   * Follows the same pattern as add_map_icon, with the layer id and picId ahead of the image bytes
   * and show_width, show_height, selected and the offsets after the coordinates.
   */
  public static native int add_picture_graphics(int map_id, int layer_id, int picId, byte[] fileContent, int w, int h, float anchor_x, float anchor_y, double cx, double cy, int show_width, int show_height, boolean selected, float offset_x, float offset_y);

  public static native int update_picture_graphics(int mapID, int id, int picId, double cx, double cy);

  public static native void move(int id, int x, int y);

  public static native void onDown(int id, int x, int y);

  public static native void onUp(int id, int x, int y);

  public static native void onMove(int id, int x, int y);

  public static native void zoom_in(int id);

  public static native void zoom_out(int id);

  public static native void setCenter(int id, int x, int y);

  public static native void refresh(int id);

  /**
   * Takes a screen position as two ints and returns a LonLatPoint.
   */
  public static native LonLatPoint translate_screen_to_lonlat(int id, int x, int y);

  /**
   * The reverse direction also returns a LonLatPoint, so the screen position comes back in that
   * type rather than as two ints.
   */
  public static native LonLatPoint translate_lonlat_to_screen(int id, double long_x, double long_y);

  public static native void remove_map_icon(int id, int itemindex);

  public static native void remove_map_line(int id, int itemindex);

  public static native void set_zooming_map(int id, boolean argZoom);

  public static native int update_icon_graphic_angel(int mapid, int layer_id, int gid, int angle);

  public static native void remove_all_icon(int id);

  public static native void remove_all_line(int id);

  public static native void remove_map_area(int id, int areaIndex);

  public static native void remove_all_area(int id);

  public static native void remove_graphics_layer(int mapid, int layerid);

  public static native void remove_all_graphics_layer(int mapid);

  public static native void remove_tile_layer(int map_id, int layer_position);

  public static native void set_tile_layer_display(int mapid, int layer_position, boolean display);

  /**
   * Unlike set_tile_layer_display and remove_tile_layer, which return nothing, this call returns
   * an int.
   */
  public static native int set_tile_layer_filter(int map_id, int layer_position, String filter);

  public static native void remove_geometry_graphics(int mapid, int layer, int gid, boolean isUpdate);

  public static native void remove_all_graphics(int mapid, int layer);

  public static native boolean set_layer_transparent(int mapid, int layerIndex, boolean isTransparent);

  public static native boolean get_layer_transparent(int mapid, int layerIndex);

  public static native void set_graphic_visible(int mapid, int layer_id, boolean visible);

  public static native int select_icon(int mapid, double x, double y);

  public static native int add_area_to_map(int id, int areaIndex, int color, int border_color, int border_width);

  public static native void add_point_to_map_area(int id, double x, double y, int areaIndex);

  public static native int add_arrow_to_map(int map_id, int layer_id, int area_id, int arrow_type, double start_x, double start_y, double end_x, double end_y, double pix);

  public static native void setScaleParam(int id, float size);

  public static native void add_gis_data_path(int map_id, String filepath);

  public static native void remove_gis_data_path(int map_id, String filepath);

  public static native void set_gis_point_layer_display(int map_id, int index, boolean display);

  public static native void set_gis_line_layer_display(int map_id, int index, boolean display);

  public static native void set_gis_area_layer_display(int map_id, int index, boolean display);

  public static native void set_gis_area_layer_all_display(int map_id, boolean display);

  public static native void set_gis_line_layer_all_display(int map_id, boolean display);

  public static native void set_gis_point_layer_all_display(int map_id, boolean display);

  public static native void release_sel_space(int map_id);

  public static native int select_space_area(int mapid, double x, double y);

  public static native boolean set_web_map_base_url(int map_id, String url);

  public static native int add_tdt_img_layer(int map_id);

  public static native int add_tdt_ter_layer(int map_id);

  public static native int add_tdt_cva_layer(int map_id);

  public static native int add_tdt_cia_layer(int map_id);

  public static native int add_tdt_cta_layer(int map_id);

  public static native int add_tdt_vec_layer(int map_id);

  public static native int del_tdt_img_layer(int map_id);

  public static native int del_tdt_ter_layer(int map_id);

  public static native int del_tdt_cva_layer(int map_id);

  public static native int del_tdt_cia_layer(int map_id);

  public static native int del_tdt_cta_layer(int map_id);

  public static native int del_tdt_vec_layer(int map_id);

  public static native int del_tdt_all_layer(int map_id);

  public static native void set_vector_map_show(int map_id, boolean iVector);

  public static native double getShowScaleByRect(int id, double dLeft, double dBottom, double dRight, double dTop, int width, int height);

  public static native void set_cur_scale(int map_id, double cd_lev);

  public static native double get_cur_scale(int map_id);

  public static native void set_pix_to_mecartor_param(int id, double v);

  public static native double get_pix_to_mecartor_param(int id);

  public static native double get_max_pix_to_mecarotr(int id);

  public static native double get_min_pix_to_mecartor(int id);

  public static native double get_pix_by_scale(int map_id, double scale);

  public static native int add_line_to_map(int id, int lineIndex, int color, int border_color, int style, float line_width, int depth, int flags);

  public static native void add_point_to_map_line(int id, double x, double y, int lineIndex);

  public static native boolean open_gis_db(int map_id, String filepath);

  public static native boolean close_gis_db(int map_id);

  public static native int select_poi_icon(int mapid, double x, double y);

  public static native double get_device_dpi_scale_param(int map_id);

  public static native void set_device_dpi(int map_id, double dpi);

  public static native void set_ext_poi_icon_info(int map_id, int type, String info);

  /**
   * x and y are separate arrays with an explicit count, and Java does not check count against
   * either length. For example, count 5 with two 4-element arrays still compiles and is passed
   * through.
   */
  public static native double get_cal_area(int map_id, double[] x, double[] y, int count);

  public static native void set_ext_bk_data_display(int map_id, int key_t, boolean display);

  public static native void set_ext_bk_color(int map_id, int key_t, String color);

  public static native void set_all_ext_bk_hide(int map_id);

  public static native boolean get_ext_bk_data_display(int map_id, int key_t);

  public static native String get_gis_info_from_db(int map_id, int layerid, int objectid, int extern_key);

  public static native boolean get_gis_point_layer_display(int map_id, int layerid);

  public static native boolean get_gis_line_layer_display(int map_id, int layerid);

  public static native boolean get_gis_area_layer_display(int map_id, int layerid);

  /**
   * identify_gis_label and identify_gis_line take separate x and y tolerances, while
   * identify_gis_area takes one; all three return an int[] whose length is set by native code.
   */
  public static native int[] identify_gis_label(int map_id, double long_x, double lat_y, int tolerance_x, int tolerance_y);

  public static native int[] identify_gis_area(int map_id, double long_x, double lat_y, int tolerance);

  public static native int[] identify_gis_line(int map_id, double long_x, double lat_y, int tolerance_x, int tolerance_y);

  public static native void set_ext_tx_data_display(int mapid, int return_ext_font, boolean display);

  public static native void set_all_ext_tx_hide(int mapid);

  public static native boolean get_ext_tx_data_display(int mapid, int return_ext_font);

  public static native void open_map_config(int map_id, String config_path, String data_path);

  public static native String get_map_file_name(int mapid, int map_config, int index);

  /**
   * DatVer is created natively, and JNI finds it by its full class name. Moving DatVer out of
   * net.elbedor, or changing its constructor or fields, can therefore break this call at run time.
   */
  public static native DatVer  get_map_version(int mapid, int map_config, int index);

  public static native int get_map_config(int mapid);

  public static native int get_map_file_count(int map_id, int map_config);

  public static native void remove_all_tile_layer(int map_id);

  public static native int get_data_layer_count(int map_id, int layerTreeID);

  /**
   * The returned RLayerInfo depends on its class name and members in the same way that DatVer does
   * in get_map_version.
   */
  public static native RLayerInfo get_data_layer_info_by_index(int map_id, int layerTreeID, int index);

  public static native boolean set_data_layer_visibility_by_layerid(int map_id, int layerTreeID, int layerID, boolean visible);

  public static native boolean get_data_layer_visibility_by_layerid(int map_id, int layerTreeID, int layerID);

  public static native boolean get_its_display(int map_id);

  public static native void set_its_display(int map_id, boolean visible);

  public static native String select_ext_poi(int map_id, double x, double y);

  public static native String select_ext_bk(int map_id, double x, double y);
  
  //复杂图形操作
  public static native int select_geometry_graphics(int map_id, int layer_id, double x, double y);
  /**
   * Overloaded natives get longer JNI symbols that add the argument signature, for example __IIDD
   * for the double version and __IIII for this int version. Java picks this one when x and y are
   * ints, so int arguments never reach the double version unless they are cast.
   */
  public static native int select_geometry_graphics(int map_id, int layer_id, int x, int y);
  public static native int select_geometry_graphics_area(int map_id, int layer_id, int x, int y);
  public static native int select_geometry_graphics_line(int map_id, int layer_id, int x, int y);
  public static native int[] get_ids_graphics(int map_id, int layer_id, float sx, float sy, int radius);
  /**
   * The version without flags is a separate native function, not a call to this one with a default
   * flags value.
   */
  public static native int[] get_ids_graphics(int map_id, int layer_id, float sx, float sy, int radius, int flags);
  public static native int set_geometry_visible(int map_id, int layer_id, int ids, boolean visible);
  
  //图层渲染顺序操作
  public static native boolean change_title_layer_order(int map_id, int order[], int len);
  /**
   * int order[] means the same as int[] order; len travels separately, and Java does not check it
   * against order.length.
   */
  public static native boolean change_title_layer_order(int map_id, int layer_id, int order[], int len);
  public static native boolean change_graphics_layer_order(int map_id, int layer_id[], int len);
  
  //授权码操作
  public static native String get_machine_code();
  public static native boolean if_use_showtek_encrypt_sdk();
  public static native boolean set_map_config(int map_id, int override_db_config);
  /**
   * Takes a map_config value first instead of a map handle, followed by a label name and a font
   * height.
   */
  public static native float getTextureWidth(int map_config, String labe_name, float font_height);
  /**
   * Takes no map handle at all, only a width value and a path.
   */
  public static native void open_indoor_map(int ts_width_value, String path);

  /**
   * This method and add_point_to_area_graphics use the same argument order, with the point's x and
   * y before the id; the area version also names that id line_id.
   */
  public static native void add_point_to_line_graphics(int map_id, int layer_id, double x, double y, int line_id);

  
  public static native void add_point_to_area_graphics(int map_id, int layer_id, double x, double y, int line_id);
  
  public static native int add_graphics_layer(int map_id);
  

  /**
   * url, is_alpha and level pass through unchecked, and the call returns an int like the other add
   * layer calls.
   */
  public static native int add_arcgis_rest_layer (int map_id,String url,boolean is_alpha,int level);
  

  
    	static {
		try {
			// On Android the name resolves to libshowmap.so. The block runs once, when the class
			// is initialized, before any native method here can be called.
			System.loadLibrary("showmap");
		} catch (UnsatisfiedLinkError e) {
			// The error is swallowed after logging, so class initialization still succeeds and the
			// failure surfaces later as an UnsatisfiedLinkError from the first native call.
			Log.e("NavJava", "System.load failed!\n");
		}
	}
  

}
