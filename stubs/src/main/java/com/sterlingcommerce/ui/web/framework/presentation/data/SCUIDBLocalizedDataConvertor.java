/* Stand-in for the UI framework's converter of database-localized attribute values; registered at
 * start for each attribute of the app's db-localize list. */
package com.sterlingcommerce.ui.web.framework.presentation.data;

public class SCUIDBLocalizedDataConvertor {
}
