package com.velrivik.tsmart.user.vm

import com.velrivik.base.BaseViewModel

/**
 * Base of the view models of screens that ask for an SMS verification code.
 */
open class SmsCodeViewModel : BaseViewModel()
