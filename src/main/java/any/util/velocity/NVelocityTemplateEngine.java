/*
 * Renders Velocity templates against a per-engine variable context. Constructing an engine first
 * makes sure the process-wide Velocity runtime has been configured and initialized. init then
 * creates the context that bind, clearBind and both evaluate methods use, so init must run before
 * any of them. evaluate renders a string or reader into a returned string and wraps Velocity
 * failures in NException.
 */
package any.util.velocity;

import any.core.dataset.NSingleData;
import any.core.exception.NException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

public class NVelocityTemplateEngine {

  private VelocityContext velocityContext;

  public NVelocityTemplateEngine () throws NException {
    NVelocityTemplateEngineInitializer.getInstance();
  }

  /**
   * Replaces the context with an empty one, dropping all earlier bindings.
   */
  public void init() {
    this.velocityContext = new VelocityContext();
  }

  public VelocityContext getContext() {
    return this.velocityContext;
  }

  public void clearBind() {
    // The keys are fetched again on each pass; counting down from the last index keeps i inside an
    // array that shrinks by one per removal.
    for (int i = this.velocityContext.getKeys().length - 1; i >= 0; i--)
      this.velocityContext.remove(this.velocityContext.getKeys()[i]);
  }

  public void bind(NSingleData data) {
    if (data == null) return;
    for (int i=0, ii=data.getKeySize();i<ii;i++) {
      bind(data.getKey(i), data.get(i));
    }
  }

  public void bind(String key, Object value) {
    // The first binding wins: after bind("a", 1), a later bind("a", 2) keeps 1. Null or empty keys
    // are ignored.
    if ((key == null) || (key.equals("")) || (this.velocityContext.containsKey(key))) return;
    this.velocityContext.put(key, value);
  }

  public String getTemplate(String templatePath) throws NException {
    return NVelocityTemplateMap.getInstance().getTemplate(templatePath);
  }

  public String evaluate(String string) throws NException {
    StringWriter sw = new StringWriter();
    try {
      Velocity.evaluate(this.velocityContext, sw, "velocity-evaluate-string", string);
    } catch (ParseErrorException e) {
      throw new NException(e);
    } catch (MethodInvocationException e) {
      throw new NException(e);
    } catch (ResourceNotFoundException e) {
      throw new NException(e);
    } catch (IOException e) {
      throw new NException(e);
    }
    return sw.toString();
  }

  public String evaluate(Reader reader) throws NException {
    StringWriter sw = new StringWriter();
    try {
      Velocity.evaluate(this.velocityContext, sw, "velocity-evaluate-reader", reader);
    } catch (ParseErrorException e) {
      throw new NException(e);
    } catch (MethodInvocationException e) {
      throw new NException(e);
    } catch (ResourceNotFoundException e) {
      throw new NException(e);
    } catch (IOException e) {
      throw new NException(e);
    }
    return sw.toString();
  }
}
