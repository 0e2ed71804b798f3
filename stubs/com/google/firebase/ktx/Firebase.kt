// Stand-in for Firebase's ktx entry point (not served on Maven Central, no Firebase server here).
package com.google.firebase.ktx

object Firebase
