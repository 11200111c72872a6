package com.elnoro.phoenix.ema.viewmodel.signin.accountlookup

import arrow.core.Option

/**
 * Where a reader who cannot find their account writes to.
 */
data class AccountLookupFormData(val customerSupportEmail: Option<String>)
