package com.torromex.rupee.helpers.billing;

import android.content.Context;

import com.torromex.rupee.controller.viewControllers.street.BuildingViewController;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * For viewControllers for buildings.
 * If new building viewController class is created it must be added to {@link BuildingControllersHelper#BUILDING_VISUAL_NAME_TO_CLASS_NAME}
 */
public final class BuildingControllersHelper {

    private BuildingControllersHelper() {}

    /**
     * Mapped class names are resolved only inside this package, so a controller placed elsewhere
     * is never found.
     */
    private static final String CLASS_SEARCH_PACKAGE_TEMPLATE = BuildingViewController.class.getPackage().getName();

    //Visual name to class name mapping
    private static final Map<String, String> BUILDING_VISUAL_NAME_TO_CLASS_NAME = new HashMap<String, String>() {{
        put("BUILDING_SACRIFICE", "BuildingSacrificeViewController");
        put("EMBANKMENT_OVERGROUND", "EmbankmentViewController");
        put("FENCE_OVERGROUND", "FenceViewController");
    }};

    /**
     * Create building controller using visual name (name of building category).
     * @param context context passed to the controller constructor
     * @param buildingVisualName building visual name
     * @return (if instantiate of corresponding controller was success) - new controller, null - otherwise
     */
    public static BuildingViewController createBuildingFromVisualName(Context context, String buildingVisualName) {
        String className = BUILDING_VISUAL_NAME_TO_CLASS_NAME.get(buildingVisualName);

        if (className == null) {
            return null;
        }

        try {
            // For example "FENCE_OVERGROUND" resolves to this package name plus
            // ".FenceViewController".
            Class<?> classObject = Class.forName(String.format("%s.%s", CLASS_SEARCH_PACKAGE_TEMPLATE, className));
            // The controller needs a public constructor taking exactly one Context.
            Constructor<?> constructor = classObject.getConstructor(Context.class);
            Object instance = constructor.newInstance(context);
            // A mapped class that is not a BuildingViewController yields null instead of a cast
            // failure.
            if (instance instanceof BuildingViewController) {
                return (BuildingViewController) instance;
            } else {
                return null;
            }
        } catch (Exception e) {
            // Any lookup or constructor failure returns null and drops the cause, so callers must
            // handle null.
            return null;
        }
    }
}
