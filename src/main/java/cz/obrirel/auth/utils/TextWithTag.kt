/*
 * One parsed text segment with its tag name, which is empty when untagged.
 */
package cz.obrirel.auth.utils

internal data class TextWithTag(val text: String, val tag: String)
