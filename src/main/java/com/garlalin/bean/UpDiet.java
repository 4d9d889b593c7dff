/*
 * Holds one diet record entry: its own id, a diet_rec_id, the user id, a record date as a long, a
 * diet type, and an ingredient's type, id and weight. The fields are declared after their
 * accessors, and nothing checks the values.
 */
package com.garlalin.bean;

public class UpDiet {
    
    /**
     * Stored apart from id; both are ints with separate accessors.
     */
    private int diet_rec_id;
    public int getDiet_rec_id() {
        return diet_rec_id;
    }
    public void setDiet_rec_id(int diet_rec_id) {
        this.diet_rec_id = diet_rec_id;
    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getUser_id() {
        return user_id;
    }
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
    /**
     * rec_date is a long, the only field here that is not an int.
     */
    public long getRec_date() {
        return rec_date;
    }
    public void setRec_date(long rec_date) {
        this.rec_date = rec_date;
    }
    public int getDiet_type() {
        return diet_type;
    }
    public void setDiet_type(int diet_type) {
        this.diet_type = diet_type;
    }
    public int getIngredients_type() {
        return ingredients_type;
    }
    public void setIngredients_type(int ingredients_type) {
        this.ingredients_type = ingredients_type;
    }
    public int getIngredients_id() {
        return ingredients_id;
    }
    public void setIngredients_id(int ingredients_id) {
        this.ingredients_id = ingredients_id;
    }
    /**
     * The weight is an int here, so any fractional amount must be rounded before it is set.
     */
    public int getIngredients_weight() {
        return ingredients_weight;
    }
    public void setIngredients_weight(int ingredients_weight) {
        this.ingredients_weight = ingredients_weight;
    }
    private int id;
    private int user_id;
    private long rec_date;
    private int diet_type;
    private int ingredients_type;
    private int ingredients_id;
    private int ingredients_weight;

}
