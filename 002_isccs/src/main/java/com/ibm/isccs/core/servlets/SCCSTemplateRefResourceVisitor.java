/*
 * Loads template reference files from the web application's resources through
 * SCUITemplateRefsHelper. Entries come from the servlet context, and acceptFile picks those whose
 * name ends with a fixed suffix. visitFile logs each picked path and then loads it.
 */
package com.ibm.isccs.core.servlets;

import com.sterlingcommerce.ui.logging.SCUILoggerHelper;
import com.sterlingcommerce.ui.web.framework.SCUIException;
import com.sterlingcommerce.ui.web.framework.mashup.SCUITemplateRefsHelper;

import java.util.Collection;

import javax.servlet.ServletContext;

import org.slf4j.Logger;

public class SCCSTemplateRefResourceVisitor extends SCCSAbstractResourceVisitor {
   private static final Logger log = SCUILoggerHelper.getLogger(SCCSTemplateRefResourceVisitor.class
         .getName());
   private ServletContext context;

   public SCCSTemplateRefResourceVisitor(ServletContext context, boolean recursive) {
      this.context = context;
      setRecursive(recursive);
   }

   @Override
   public Collection getResourcePaths(String dirPath) {
      return context.getResourcePaths(dirPath);
   }

   @Override
   protected boolean acceptFile(String path) {
      // The suffix test is case-sensitive and runs on the full path, so any directory prefix is
      // allowed.
      return path.endsWith("_MashupTemplates.xml");
   }

   @Override
   protected void visitFile(String path) {
      log.info("#loadTemplateRefs path=" + path);
      try {
         SCUITemplateRefsHelper.loadTemplateRefs(path, context);
      } catch (SCUIException e) {
         // A failed load is logged as a warning and not rethrown.
         log.warn(e.getExceptionString());
      }

   }
}
