/*
 * Chooser title, subject and body text for a plain-text share intent.
 */
package intents

class ShareContent(val chooserTitle: String, val subject: String, val text: String)
