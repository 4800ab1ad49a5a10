/*
 * Declares HomeActivity as an empty class with no members or supertype.
 */
package mil.beltavel.mcfp.chilldrills

class HomeActivity
