/*
 * Holds the parsed languages, which must be assigned at start, and resolves strings anew on each
 * read. An empty language list makes that read throw.
 */
package com.renvolia.templateapp.core.languages

import java.util.Locale

object LanguagesFeedRepo {

    lateinit var languages: Languages

    // The device's language, else the first one
    val strings: Languages.Language.Strings
        get() = languages.languages.let { all ->
            all.firstOrNull { it.code == Locale.getDefault().language } ?: all.first()
        }.strings
}
