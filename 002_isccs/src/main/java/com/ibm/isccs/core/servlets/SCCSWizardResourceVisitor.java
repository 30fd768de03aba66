/*
 * Loads wizard XML definitions from the web application's resources through SCUIWizardHelper. The
 * servlet context supplies directory listings, and acceptFile keeps paths whose whole text matches
 * the wizard file pattern. visitFile loads each accepted path with the same context and logs a
 * failure instead of throwing it.
 */
package com.ibm.isccs.core.servlets;

import com.ibm.isccs.core.SCCSConstants;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.SCUIException;
import com.sterlingcommerce.ui.web.platform.helpers.SCUIWizardHelper;

import java.util.Collection;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

import org.slf4j.Logger;

public class SCCSWizardResourceVisitor extends SCCSAbstractResourceVisitor {
   private static final Logger log = SCUILoggerHelper.getLogger(SCCSWizardResourceVisitor.class
         .getName());
   private ServletContext context;
   private Pattern wizardpattern = Pattern.compile(SCCSConstants.WIZARD_CFG_FILE_PATTERN);

   public SCCSWizardResourceVisitor(ServletContext context, boolean recursive) {
      this.context = context;
      setRecursive(recursive);
   }

   @Override
   public Collection getResourcePaths(String dirPath) {
      // The container returns the immediate entries under dirPath, with subdirectory paths ending
      // in '/', or null when there are none.
      return context.getResourcePaths(dirPath);
   }

   @Override
   protected boolean acceptFile(String path) {
      if (wizardpattern == null) {
         return true;
      }
      return wizardpattern.matcher(path).matches();
   }

   @Override
   protected void visitFile(String path) {
      // The guard skips building the message string when debug logging is off.
      if (log.isDebugEnabled()) {
         log.debug("#loadWizardXml path=" + path);
      }
      try {
         SCUIWizardHelper.loadWizardXml(path, context);
      } catch (SCUIException e) {
         log.warn(e.getExceptionString());
      }

   }
}
