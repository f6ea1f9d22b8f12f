/*
 * Declares an empty AppCompatActivity with no layout or behaviour of its own.
 */
package com.norlevo.jilu.func.other

import android.support.v7.app.AppCompatActivity

class MtActivity: AppCompatActivity()
