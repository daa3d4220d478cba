/*
 * Declares a serializable type with no fields or methods of its own.
 */
package com.elvania.crm.data.model.approval;

import java.io.Serializable;

public class ApproveDocumentDetail implements Serializable{

}
