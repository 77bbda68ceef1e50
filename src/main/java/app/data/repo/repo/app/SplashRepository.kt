/*
 * Declares an empty repository class that holds no members or state.
 */
package app.data.repo.repo.app

class SplashRepository
