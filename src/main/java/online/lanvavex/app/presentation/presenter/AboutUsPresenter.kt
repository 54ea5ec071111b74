/*
 * Declares an empty presenter class with no constructor, members or behavior.
 */
package online.lanvavex.app.presentation.presenter

class AboutUsPresenter
