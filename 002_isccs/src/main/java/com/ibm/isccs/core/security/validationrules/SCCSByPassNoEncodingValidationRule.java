package com.ibm.isccs.core.security.validationrules;

import com.sterlingcommerce.security.dv.SCByPassValidationRule;
import com.sterlingcommerce.security.dv.SCValidationException;

public class SCCSByPassNoEncodingValidationRule extends SCByPassValidationRule {

    /*
     * Runs the parent rule's validation but hands back the input as given, without its encoding.
     */
    @Override
    public String getValidInput(String context, String input) throws SCValidationException {
        super.getValidInput(context, input);
        return input;
    }

}
