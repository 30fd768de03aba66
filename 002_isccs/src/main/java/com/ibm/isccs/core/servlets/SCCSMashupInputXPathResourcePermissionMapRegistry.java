/*
 * Holds mashup input permission metadata in one static map keyed by mashup Id, which every
 * instance shares and SCCSCoreInitServlet fills during startup. addMashupMetadata ignores null
 * metadata and lets a later entry for the same Id replace the earlier one. getMashupMetadata
 * returns null for an unknown Id.
 */
package com.ibm.isccs.core.servlets;

import com.ibm.isccs.core.mashups.SCCSMashupInputXPathResourcePermissionMapMetadata;
import com.sterlingcommerce.ui.logging.SCUILoggerHelper;

import java.util.HashMap;

import org.slf4j.Logger;

public class SCCSMashupInputXPathResourcePermissionMapRegistry {
	
	private static Logger logger = SCUILoggerHelper.getLogger(SCCSMashupInputXPathResourcePermissionMapRegistry.class.getName());
	
	private static final HashMap mashupRegMetaData = new HashMap();
	
	public SCCSMashupInputXPathResourcePermissionMapRegistry() {
	}
	
	/**
	 * Returns the shared static map itself, so the caller sees every registration.
	 */
	public HashMap getMashupRegMetaData() {
		return mashupRegMetaData;
	}

	public static void addMashupMetadata(String mashupId, SCCSMashupInputXPathResourcePermissionMapMetadata mashupMetadata) {
			if (mashupMetadata != null)
				 mashupRegMetaData.put(mashupId, mashupMetadata);
	}

	
	public static SCCSMashupInputXPathResourcePermissionMapMetadata getMashupMetadata(String mashupId) {
		try {
			return (SCCSMashupInputXPathResourcePermissionMapMetadata) mashupRegMetaData.get(mashupId);
		} catch (ClassCastException cEx) {
			if (logger.isDebugEnabled())
			logger.debug(cEx.getLocalizedMessage());
			return null;
		}
	}
	
	
}
