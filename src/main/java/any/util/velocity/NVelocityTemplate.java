package any.util.velocity;

import any.core.exception.NException;

public class NVelocityTemplate {

  private static volatile NVelocityTemplate singleton;
  private boolean isAvail = true;

  static Class velocityTemplateClass;
  static Class noClassDefFoundErrorClass;

  private NVelocityTemplate () {
  }

  /**
   * Double-checked lazy creation: singleton is volatile, and the lock is this class, looked up by
   * name and cached.
   */
  public static NVelocityTemplate getInstance() {
    if (singleton == null) {
      Class clazz;
      if (velocityTemplateClass == null)  velocityTemplateClass = clazz = loadClass("any.util.velocity.NVelocityTemplate");
      else clazz = velocityTemplateClass;
      synchronized (clazz) {
        if (singleton == null) {
          singleton = new NVelocityTemplate();
        }
      }
    }
    return singleton;
  }

  public NVelocityTemplateEngine getEngine() throws NException {
    // Once a NoClassDefFoundError has been seen, every later call returns null without trying
    // again.
    if (!isAvail) return null;
    try {
      return new NVelocityTemplateEngine();
    } catch (Throwable t) {
      // a missing Velocity library disables the engine instead of failing
      if (t.getClass() == (noClassDefFoundErrorClass==null?(noClassDefFoundErrorClass = loadClass("java.lang.NoClassDefFoundError")):noClassDefFoundErrorClass)) {
        isAvail = false;
      } else {
        throw new NException(t);
      }
    }
    // Reached only when the Velocity classes could not be loaded.
    return null;
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
