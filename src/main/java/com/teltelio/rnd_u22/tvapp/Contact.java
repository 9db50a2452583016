/*
 * Holds one stored picture as a record: an int key, a caption, the image bytes and a string image
 * id. It is built through one of five constructors and then read or changed through the getters
 * and setters.
 */
package com.teltelio.rnd_u22.tvapp;

public class Contact {

    int _id;
    String _name;
    byte[] _image;
    String _Imgid;
    // Empty constructor
    public Contact(){

    }
    // constructor
    public Contact(int keyId, String name, byte[] image){
        this._id = keyId;
        this._name = name;
        this._image = image;
    }
    // constructor
    public Contact(String name, byte[] image){
        this._name = name;
        this._image = image;
    }
    /**
     * The image tasks in Main3Activity build their rows with this constructor: check becomes the
     * image id, and _id stays 0.
     */
    public Contact(String name, byte[] image,String check){
        this._name = name;
        this._image = image;
        this._Imgid=check;
    }
    /**
     * The image id comes before the bytes here, the reverse of the three-argument order above.
     */
    public Contact(int keyId, String name,String imgId, byte[] image){
        this._id = keyId;
        this._name = name;
        this._image = image;
        this._Imgid=imgId;
    }

    // getting ID
    public int getID(){
        return this._id;
    }

    // setting id
    public void setID(int id){
        this._id = id;
    }

    // getting name
    public String getName(){
        return this._name;
    }

    // setting name
    public void setName(String name){
        this._name = name;
    }
    // getting Imageid
    public String get_Imgid(){
        return this._Imgid;
    }

    // setting ImageId
    public void set_Imgid(String name){
        this._Imgid = name;
    }
    // getting image
    public byte[] getImage(){
        // The array itself is returned, so changes made to it show in this object.
        return this._image;
    }

    // setting image
    public void setImage(byte[] image){
        this._image = image;
    }
}
