/*
 * Declares static handles for reaching AssetManager by reflection: a constructor reference and two
 * int-returning method references, each annotated as taking a single String.
 */
package unnamed;

import android.content.res.AssetManager;

import com.yy.mobile.proxy.reflect.MethodParams;

/**
 * Reflector for AssetManager.
 */
public class AssetManagerReflector {

  public static Class<?> TYPE = ReflectiveLoader.load(AssetManagerReflector
      .class, AssetManager.class);

  public static ConstructorRef<AssetManager> ctor;

  @MethodParams(String.class)
  public static MethodRef<Integer> addAssetPath;

  @MethodParams(String.class)
  public static MethodRef<Integer> addAssetPathAsSharedLibrary;
}
