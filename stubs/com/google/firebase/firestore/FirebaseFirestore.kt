// Stand-in for Cloud Firestore: keeps the documents set, by "collection/document" path.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseFirestore private constructor() {
    val documents = mutableMapOf<String, Any>()

    fun collection(path: String) = CollectionReference(this, path)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance
    }
}

class CollectionReference(private val firestore: FirebaseFirestore, private val path: String) {
    fun document(id: String) = DocumentReference(firestore, "$path/$id")
}

class DocumentReference(private val firestore: FirebaseFirestore, val path: String) {
    fun set(data: Any): Task<Void> {
        // Completes at once; Firestore's own set task waits for the server to accept the write.
        firestore.documents[path] = data
        return Tasks.forResult(null)
    }
}
