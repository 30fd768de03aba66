/*
 * Feeds mashup XML files from the web application's resources into SCUIMashupHelper. The servlet
 * context lists each directory's entries, and acceptFile keeps only paths whose full text matches
 * the mashup file pattern. visitFile then loads each accepted path with the same context.
 */
package com.ibm.isccs.core.servlets;

import com.ibm.isccs.core.SCCSConstants;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.SCUIException;
import com.sterlingcommerce.ui.web.framework.helpers.SCUIMashupHelper;

import java.util.Collection;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;

import org.slf4j.Logger;

public class SCCSMashupResourceVisitor extends SCCSAbstractResourceVisitor {
   private static final Logger log = SCUILoggerHelper.getLogger(SCCSMashupResourceVisitor.class
         .getName());
   private ServletContext context;
   private Pattern mashuppattern = Pattern.compile(SCCSConstants.MASHUP_CFG_FILE_PATTERN);

   public SCCSMashupResourceVisitor(ServletContext context, boolean recursive) {
      this.context = context;
      setRecursive(recursive);
   }

   @Override
   public Collection getResourcePaths(String dirPath) {
      return context.getResourcePaths(dirPath);
   }

   @Override
   protected boolean acceptFile(String path) {
      if (mashuppattern == null) {
         return true;
      }
      // matches() needs the entire path to fit the regex, so a partial hit is rejected.
      return mashuppattern.matcher(path).matches();
   }

   @Override
   protected void visitFile(String path) {
      try {
         SCUIMashupHelper.loadMashupXml(path, context);
      } catch (SCUIException e) {
         // Load errors are only logged, so the exception never reaches the caller of visitFile.
         log.warn(e.getExceptionString());
      }

   }
}
