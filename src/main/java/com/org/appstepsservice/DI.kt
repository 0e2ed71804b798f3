/*
 * Registers one shared StepsCountManager with Koin so the worker can inject it.
 */
package com.org.appstepsservice

import org.koin.dsl.module

val stepServiceModules = module {
    single { StepsCountManager() }
}
