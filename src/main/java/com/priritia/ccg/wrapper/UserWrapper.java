/*
 * Copies a user's profile and session values from a map into public string fields and returns
 * itself, so a call can be chained.
 */
package com.priritia.ccg.wrapper;

import com.priritia.ccg.Mappable;

import java.util.Map;

public class UserWrapper extends Mappable {

    public String id;
    public String userName;
    public String token;
    public String fullName;
    public String birth_date;
    public String gender;
    public String mobile;
    public String email;
    public String photo;

    @Override
    public Mappable fromMap(Map m) {
        //id,user_name,token,full_name,birth_date,gender,mobile,email,photo
        id=getStringValue(m,"id");
        // The keys are snake_case while userName and fullName are camelCase, so renaming these
        // fields does not change the keys read; the other fields share their key names.
        userName =getStringValue(m,"user_name");
        token=getStringValue(m,"token");
        fullName=getStringValue(m,"full_name");
        birth_date=getStringValue(m,"birth_date");
        gender=getStringValue(m,"gender");
        mobile=getStringValue(m,"mobile");
        email=getStringValue(m,"email");
        photo=getStringValue(m,"photo");
        return this;
    }
}
