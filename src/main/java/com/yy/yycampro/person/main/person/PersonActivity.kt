/*
 * Builds on the shared person screen setup. It hides one menu entry, shows three others and wires
 * four entries to click listeners indexed 0 to 3, then starts an update check for this activity.
 */
package com.yy.yycampro.person.main.person

import android.view.View
import com.yy.yycampro.person.main.appupdate.AppUpgradeManager
import unnamed.PersonMenuClickListener

class PersonActivity : PersonBaseActivity() {

    companion object {
        const val PERSON_DEFAULT_INDEX = 0
    }

    override fun setupViews() {
        super.setupViews()
        binding.hiddenMenuItem.visibility = View.GONE
        binding.firstMenuItem.apply {
            visibility = View.VISIBLE
            setOnClickListener(PersonMenuClickListener(this@PersonActivity, 0))
        }
        binding.secondMenuItem.apply {
            visibility = View.VISIBLE
            setOnClickListener(PersonMenuClickListener(this@PersonActivity, 1))
        }
        binding.thirdMenuItem.apply {
            visibility = View.VISIBLE
            setOnClickListener(PersonMenuClickListener(this@PersonActivity, 2))
        }

        // The fourth item gets a listener without any change to its visibility, so it keeps
        // whatever the layout or base setup gives it.
        binding.fourthMenuItem.setOnClickListener(PersonMenuClickListener(this@PersonActivity, 3))

        AppUpgradeManager.checkNewVersion(this@PersonActivity) { visible: Boolean, _: String ->
            // GONE rather than INVISIBLE also frees the indicator's layout space while hidden.
            binding.indicator?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
}
