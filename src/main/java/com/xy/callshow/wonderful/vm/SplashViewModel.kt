/*
 * Takes the splash repository as a plain constructor parameter, not a property, and declares no
 * members.
 */
package com.xy.callshow.wonderful.vm

import app.data.repo.repo.app.SplashRepository
import com.xy.callshow.wonderful.vm.base.BaseViewModel

class SplashViewModel(splashRepositoryw: SplashRepository) : BaseViewModel() {

}
