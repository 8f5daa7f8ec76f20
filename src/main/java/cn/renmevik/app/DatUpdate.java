/*
 * Downloads the offline map update list as XML from the server and turns it into an UpdateInfo:
 * version and description attributes from the first stmap-city element, plus one Province per
 * group element with a City for each rcd element inside it. Each province and city gets a download
 * URL built from BASE_URL and its path attribute, and a local file path under the data folder of
 * the map provider's root directory. Network, parsing and bad-attribute failures all end in a null
 * result, so callers must check for null before use.
 */
package cn.renmevik.app;

import android.util.Log;

import cn.renmevik.MapProvider;
import cn.renmevik.util.FileUtil;
import cn.sh.ideal.posthttp.HttpUrl;
import cn.renmevik.dat.City;
import cn.renmevik.dat.Province;
import cn.renmevik.dat.UpdateInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DatUpdate {
    public static String SERVER_MAP_XML = HttpUrl.SERVER + "shanghai/st_mobile_offline.xml";
    public static String serverAddress = "";
    public static String BASE_URL = HttpUrl.SERVER + "shanghai";
    /**
     * Runs the request on the calling thread and blocks until the whole document is read and
     * parsed.
     */
    public static UpdateInfo parserXMl(){
        String localDir = FileUtil.getRootPath()+"/"+MapProvider.PROVIDER_NAME_SHOWMAP+"/data/";
        URL url;
        InputStream input = null;
        try {
            url = new URL(SERVER_MAP_XML);
            URLConnection urlConn = url.openConnection();
            input  = urlConn.getInputStream();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Rejects any DOCTYPE declaration in the downloaded document, so it cannot pull in
                // external entities.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // 解析器不支持该特性时忽略
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(input);
            UpdateInfo info = new UpdateInfo();
            // item(0) is null when no stmap-city element exists; the NullPointerException handler
            // below turns that into a null result.
            Element city = (Element)document.getElementsByTagName("stmap-city").item(0);
            try{
                //解析属性
                info.str_title = city.getAttribute("title");
                info.str_descripton = city.getAttribute("description");
                info.str_time = city.getAttribute("time");
                // getAttribute yields an empty string for a missing attribute, which
                // Integer.valueOf rejects with NumberFormatException, so each of ver1 to ver4 must
                // be present and numeric.
                info.i_ver1 = Integer.valueOf(city.getAttribute("ver1"));
                info.i_ver2 = Integer.valueOf(city.getAttribute("ver2"));
                info.i_ver3 = Integer.valueOf(city.getAttribute("ver3"));
                info.i_ver4 = Integer.valueOf(city.getAttribute("ver4"));
            }catch(NullPointerException e){
                Log.i("","更新信息获取失败！");
                return null;
            }catch(NumberFormatException e){
                Log.i("","更新信息获取失败！");
                return null;
            }
            //解析Province.Dat的XML
            NodeList list = document.getElementsByTagName("group");
            int size = list.getLength();
            for ( int i=0;i<size;i++){
                Element group = (Element)list.item(i);
                String p = BASE_URL+group.getAttribute("path");
                String n = group.getAttribute("name");
                // Example: path "/data/a.dat" gives the URL BASE_URL + "/data/a.dat" and the local
                // file localDir + "a.dat".
                String f = localDir+p.split("/")[p.split("/").length - 1];

                Province province = new Province(n,p,f);

                // Searches all descendants of this group, not only direct children, for rcd
                // elements.
                NodeList rcdList = group.getElementsByTagName("rcd");
                if ( rcdList!= null){
                    int rcdListSize = rcdList.getLength();
                    for ( int j=0; j<rcdListSize;j++){
                        Element rcd = (Element)rcdList.item(j);

                        String p2 = BASE_URL+rcd.getAttribute("path");
                        String n2 = rcd.getAttribute("name");
                        String f2 = localDir + p2.split("/")[p2.split("/").length - 1];

                        City city2 = new City(n2,p2,f2);
                        province.subCities.add(city2);
                    }
                    // The province is added after all its cities, so each entry in updataDat
                    // already carries its full city list.
                    info.updataDat.add(province);
                }

            }
            return info;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }finally{
            if ( input != null)
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return null;
    }
}
