package com.belmelia.salesservices.utility

/**
 * Made once per run of USSD codes by UssdDialogFragment; it carries no state of its own.
 */
class ExecutionHelper
