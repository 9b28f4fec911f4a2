/*
 * Recipient addresses that the activity passes as EXTRA_EMAIL when composing mail.
 */
package intents

class EmailMessage(val to: Array<String>)
