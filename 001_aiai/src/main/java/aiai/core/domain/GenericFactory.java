package aiai.core.domain;

import aiai.core.MglCompliant;
import aiai.core.utility.Compilinator;
import aiai.core.utility.FactoryException;
import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONUtilities;

/**
 * Generic class factory for the MglCompliant classes. Will default to the MglGameImplementation
 * class if no class is configured.
 *
 */

public class GenericFactory<T extends MglCompliant> {
  /**
   * Used when neither the config nor the caller supplies a class name.
   */
  private static final String DEFAULT_MGL_CLASS = "MglGameImplementation";


  public static <T extends MglCompliant> T instance (
      Object dom,
      Object config,
      String builtinType
  ) throws FactoryException {
    // With no prefix, the name comes from the config's root "class" entry, then builtinType, then
    // the default.
    return instance(dom, config, null, builtinType);
  }

  public static <T extends MglCompliant> T instance (
      Object dom, Object config,
      String prefix, String builtinType
  ) throws FactoryException {
    String cls = partialClassName(config, prefix, builtinType);
    final String classFile = (String) JSONUtilities.objectFromPath(config, "classFile");
    try {
      Class<T> loadedClass;
      // When classFile is set, the class is compiled from that resource instead of being looked up
      // by name.
      if (classFile != null) {
        Compilinator<T> comp = new Compilinator<T>(null);
        loadedClass = comp.compile(cls, FileUtils.loadResFile(classFile));
      } else {
        loadedClass = classForName(cls);
      }
      // Requires an accessible no-argument constructor; init then receives dom and config.
      T o = loadedClass.newInstance();
      o.init(dom, config);
      return o;
    } catch (Exception e) {
      // Every failure is wrapped here, including the FactoryException from classForName. The name
      // lookup on line 542 runs before the try, so its errors are not wrapped.
      throw new FactoryException("Failed to create new " + cls, e);
    }
  }

  /**
   * Looks up the class name under the given path ("path.class", then "path"), then the root
   * "class" attribute. If none of these can be found the fallback is used, and failing that the
   * default class.
   *
   * @param config YAML or JSON config object with class attributes embedded within.
   * @param pathKey Possible path being searched.
   * @param fallback Class name used when the config has none.
   * @return The class name found.
   */
  private static String partialClassName(
      Object config, String pathKey, String fallback
  ) {
    Object value = null;
    if (pathKey != null) {
      value = JSONUtilities.objectFromPath(config, pathKey + "." + "class");
      if (value == null) {
        value = JSONUtilities.objectFromPath(config, pathKey);
      }
    }
    if (value == null) {
      value = JSONUtilities.objectFromPath(config, "class");
    }
    if (value == null) {
      value = fallback;
    }
    if (value == null) {
      value = DEFAULT_MGL_CLASS;
    }
    // Throws ClassCastException if the config holds a non-string value.
    return (String) value;
  }

  /**
   * Takes the partial class name and tries many package prefixes before loading it as a class.
   */
  private static <T extends MglCompliant> Class<T> classForName(String name) throws FactoryException {
    // Prefixes are tried in this order and the first loadable class wins, so an unprefixed name
    // shadows classes of the same name in the listed packages.
    String[] PREFIXES = new String[] {
        "", "game.",
        "world.", "world.board.", "world.piece.", "world.topology.",
        "world.board.skin.", "world.piece.skin.",
        "lorderix.", "lorderix.game.", "lorderix.ops.", "lorderix.world.",
        "lorderix.world.piece.", "lorderix.world.board.", "lorderix.world.skin.",
        "lorderix.ops.general.",
        "lorderix.ops.game.", "lorderix.ops.game.rule.",
    };
    for (String prefix : PREFIXES) {
      Class<T> loaded = tryLoad(prefix + name);
      if (loaded != null) {
        return loaded;
      }
    }
    throw new FactoryException(name
        + " is not in the list of " + " MglCompliant classes, or does not have an empty constructor."
    );
  }
  
  /**
   * Returns null for any exception so classForName moves on to the next prefix. Errors such as a
   * failed class initializer are not caught.
   */
  private static <T extends MglCompliant> Class<T> tryLoad(String name) {
    try {
      // Unchecked: the loaded class is assumed to be MglCompliant.
      @SuppressWarnings("unchecked")
      Class<T> clazz = (Class<T>) Class.forName(name);
      return clazz;
    } catch (Exception e) {
      return null;
    }
  }
}
