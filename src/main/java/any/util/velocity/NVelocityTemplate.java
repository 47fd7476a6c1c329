package any.util.velocity;

import any.core.exception.NException;

public class NVelocityTemplate {

  private static volatile NVelocityTemplate singleton;
  private boolean isAvail = true;

  private NVelocityTemplate () {
  }

  /**
   * Double-checked lazy creation: singleton is volatile, and the lock is this class.
   */
  public static NVelocityTemplate getInstance() {
    if (singleton == null) {
      synchronized (NVelocityTemplate.class) {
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
      if (t.getClass() == NoClassDefFoundError.class) {
        isAvail = false;
      } else {
        throw new NException(t);
      }
    }
    // Reached only when the Velocity classes could not be loaded.
    return null;
  }
}
