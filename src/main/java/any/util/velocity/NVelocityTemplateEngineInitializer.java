/*
 * Configures the process-wide Velocity runtime once, when getInstance is first called. Three
 * defaults (a null log system, and input and output encodings from the configured charset) are set
 * only when the configuration does not name that property. Every configured property is then
 * applied, and Velocity.init runs last so that it sees all the settings.
 */
package any.util.velocity;

import any.core.config.NConfig;
import any.core.exception.NException;

import java.util.ArrayList;

import org.apache.velocity.app.Velocity;

class NVelocityTemplateEngineInitializer {

  private static volatile NVelocityTemplateEngineInitializer singleton;

  private NVelocityTemplateEngineInitializer () throws NException {
    initialize();
  }

  protected static NVelocityTemplateEngineInitializer getInstance() throws NException {
    if (singleton == null) {
      synchronized (NVelocityTemplate.class) {
        if (singleton == null) {
          singleton = new NVelocityTemplateEngineInitializer();
        }
      }
    }
    return singleton;
  }

  private synchronized void initialize() throws NException {
    String propertyConfigPath = "/anyworks/velocity/properties/property";

    /*DEFAULT SETTING*/
    if (!NConfig.getExists(propertyConfigPath+"[@name=\""+Velocity.RUNTIME_LOG_LOGSYSTEM_CLASS+"\"]")) {
      Velocity.setProperty(Velocity.RUNTIME_LOG_LOGSYSTEM_CLASS, "org.apache.velocity.runtime.log.NullLogSystem");
    }
    if (!NConfig.getExists(propertyConfigPath+"[@name=\""+Velocity.INPUT_ENCODING+"\"]")) {
      Velocity.setProperty(Velocity.INPUT_ENCODING, NConfig.getCharsetName());
    }
    if (!NConfig.getExists(propertyConfigPath+"[@name=\""+Velocity.OUTPUT_ENCODING+"\"]")) {
      Velocity.setProperty(Velocity.OUTPUT_ENCODING, NConfig.getCharsetName());
    }

    // Each property listed under the configured path is set to its configured string value, so
    // configuration overrides the defaults above.
    ArrayList propertyNames = NConfig.getKeyNameList(propertyConfigPath);

    for (int i=0; i<propertyNames.size(); i++) {
      Velocity.setProperty((String)propertyNames.get(i), NConfig.getString(propertyConfigPath+"[@name=\""+propertyNames.get(i)+"\"]"));
    }

    // If init fails, the constructor throws, singleton stays null, and the next getInstance call
    // runs the whole setup again.
    try {
      Velocity.init();
    } catch (Exception e) {
      throw new NException(e);
    }
  }
}
