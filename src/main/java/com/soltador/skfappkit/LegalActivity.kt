package com.soltador.skfappkit

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Hosts LegalFragment, the help menu and the legal screens it opens; Back goes to the fragment
 * first, and leaves this screen only when the fragment has no screen to step back from.
 */
class LegalActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_legal)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.legal_fragment, LegalFragment()).commit()
        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.legal_fragment) as LegalFragment?
        if (fragment?.onBackPressed() != true) super.onBackPressed()
    }
}
