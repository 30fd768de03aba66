/* Stand-in for the UI framework's interface of a mashup that computes its own result. */
package com.sterlingcommerce.ui.web.framework.extensions;

import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;

public interface ISCUIMashup {
	Object execute(Object input, SCUIMashupMetaData mashupMetaData, SCUIContext uiContext);
}
