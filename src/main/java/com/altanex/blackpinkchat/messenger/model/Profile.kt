/*
 * Plain holder for a profile's name, function and thumb, defaulting to empty strings and 0.
 */
package com.altanex.blackpinkchat.messenger.model

class Profile {

    constructor() {
        name = ""
        function = ""
    }

    constructor(name: String, function: String, thumb: Int) {
        this.name = name
        this.function = function
        this.thumb = thumb
    }

    var name: String = ""
    var function: String = ""
    var thumb: Int = 0
}
