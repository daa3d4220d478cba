/*
 * Builds navigation intents for two external map apps from a pair of PointInfo locations and
 * leaves launching to the caller. Each method checks both points and fills a URI template from
 * string resources with coordinates and labels. It then asks the PackageManager whether any
 * activity can handle the result. A null return covers a null point, a bad template and no
 * matching app alike, so callers must check for null before starting it.
 */
package com.elvania.crm.util.map;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.isales.saas.crm.R;
import com.elvania.crm.data.model.PointInfo;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.net.URISyntaxException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 描述：导航工具类
 */
public class NavigationUtils {
    /**
     * Shared by both static methods to log null points and URI parse failures.
     */
    private static Logger logger = LoggerFactory.getLogger(NavigationUtils.class);

    /**
     * Returns an AMap route intent from sourcePoint to destPoint, or null when no installed
     * activity matches its action, category, package and data, or when a point is null. A point with an empty name is
     * labelled with the default source or destination text instead.
     */
    public static Intent naviWithAMap(PointInfo sourcePoint, PointInfo destPoint) {
        if (sourcePoint == null) {
            logger.error("sourcePoint can not be null");
            return null;
        }

        if (destPoint == null) {
            logger.error("destPoint can not be null");
            return null;
        }

        PackageManager manager = MainApplication.getInstance().getPackageManager();
        Intent aMapIntent = new Intent(MainApplication.getInstance().getString(R.string.navi_amap_action));
        // The template arguments go in a fixed order: the mode literal, the app's display name,
        // source latitude, longitude and label, destination latitude, longitude and label, then
        // three trailing integers. A name that fails hasLength is replaced by the default source
        // or destination text.
        Uri aMapUri = Uri.parse(String.format(MainApplication.getInstance().getString(R.string.navi_amap_uri),
                "route", MainApplication.getInstance().getString(R.string.app_name), sourcePoint.latitude,
                sourcePoint.longitude, StringUtils.hasLength(sourcePoint.name) ? sourcePoint.name : MainApplication
                        .getInstance().getString(R.string.navi_source_position), destPoint.latitude,
                destPoint.longitude, StringUtils.hasLength(destPoint.name) ? destPoint.name : MainApplication
                        .getInstance().getString(R.string.navi_destination_position), 0, 0, 1));
        aMapIntent.setData(aMapUri);
        aMapIntent.addCategory(MainApplication.getInstance().getString(R.string.navi_amap_category));
        aMapIntent.setPackage(MainApplication.getInstance().getString(R.string.navi_amap_package));
        // MATCH_DEFAULT_ONLY limits the check to activities that accept CATEGORY_DEFAULT. An empty
        // result nulls the intent, so the caller never gets one that no activity will handle.
        List<ResolveInfo> infos = manager.queryIntentActivities(aMapIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (infos == null || infos.size() <= 0) {
            aMapIntent = null;
        }
        return aMapIntent;
    }

    /**
     * Same contract as the method above, for the second app, with "driving" as the mode argument.
     * Here the whole intent, including its action and target, comes from the parsed URI string
     * rather than separate setters.
     */
    public static Intent naviWithBaiduMap(PointInfo sourcePoint, PointInfo destPoint) {
        if (sourcePoint == null) {
            logger.error("sourcePoint can not be null");
            return null;
        }

        if (destPoint == null) {
            logger.error("destPoint can not be null");
            return null;
        }

        PackageManager manager = MainApplication.getInstance().getPackageManager();
        try {
            Intent baiduMapIntent = Intent.parseUri(String.format(MainApplication.getInstance().getString(R.string.navi_baidu_uri),
                    sourcePoint.latitude, sourcePoint.longitude, StringUtils.hasLength(sourcePoint.name) ? sourcePoint.name :
                            MainApplication.getInstance().getString(R.string.navi_source_position), destPoint.latitude, destPoint.longitude,
                    StringUtils.hasLength(destPoint.name) ? destPoint.name : MainApplication
                            .getInstance().getString(R.string.navi_destination_position),
                    "driving", MainApplication.getInstance().getString(R.string.app_name)), 0);
            List<ResolveInfo> infos = manager.queryIntentActivities(baiduMapIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (infos != null && infos.size() > 0) {
                return baiduMapIntent;
            }
        } catch (URISyntaxException e) {
            logger.error(Utils.getStackTrace(e));
        }
        return null;
    }
}
