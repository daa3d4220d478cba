package com.elvania.crm.data.model;

/**
 * Start-up configuration from the server; kept as JSON under INIT_CONFIG_INFO.
 */
public class InitConfigInfo {
}
