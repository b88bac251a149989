/*
 * Holds a user's AI profile as twelve independent String fields with plain accessors. Nothing is
 * parsed or checked, so dates, categories and lists are stored as whatever text the caller sets,
 * and a new instance has every field null until it is set.
 */
package com.selviro.ai.data;

/**
 * 我的 AI 资料
 */
public class MyAIProfile {

    private String nickname;
    private String gender;
    private String cityOfResidence;
    /**
     * Birthday is plain text; no date format is enforced or parsed here.
     */
    private String birthday;
    /**
     * Spouse and child nicknames are each one String, so only one value of each is held.
     */
    private String spouseNickname;
    private String childNickname;
    private String profession;
    /**
     * Constellation and mbti are free strings with no check against a fixed set of values.
     */
    private String constellation;
    private String mbti;
    /**
     * Each of these is a single String. If one holds several items, the caller must join and split
     * them, because no separator is defined here.
     */
    private String interestsHobbies;
    private String favoriteStars;
    private String favoriteFoods;

    /**
     * Leaves all fields null; callers fill only what they know.
     */
    public MyAIProfile() {
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCityOfResidence() {
        return cityOfResidence;
    }

    public void setCityOfResidence(String cityOfResidence) {
        this.cityOfResidence = cityOfResidence;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSpouseNickname() {
        return spouseNickname;
    }

    public void setSpouseNickname(String spouseNickname) {
        this.spouseNickname = spouseNickname;
    }

    public String getChildNickname() {
        return childNickname;
    }

    public void setChildNickname(String childNickname) {
        this.childNickname = childNickname;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getMbti() {
        return mbti;
    }

    public void setMbti(String mbti) {
        this.mbti = mbti;
    }

    public String getInterestsHobbies() {
        return interestsHobbies;
    }

    public void setInterestsHobbies(String interestsHobbies) {
        this.interestsHobbies = interestsHobbies;
    }

    public String getFavoriteStars() {
        return favoriteStars;
    }

    public void setFavoriteStars(String favoriteStars) {
        this.favoriteStars = favoriteStars;
    }

    public String getFavoriteFoods() {
        return favoriteFoods;
    }

    public void setFavoriteFoods(String favoriteFoods) {
        this.favoriteFoods = favoriteFoods;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order and prints "null" for unset ones, so the output
        // grows with the hobby and favourite texts.
        return "MyAIProfile{" +
                "nickname=" + nickname +
                ", gender=" + gender +
                ", cityOfResidence=" + cityOfResidence +
                ", birthday=" + birthday +
                ", spouseNickname=" + spouseNickname +
                ", childNickname=" + childNickname +
                ", profession=" + profession +
                ", constellation=" + constellation +
                ", mbti=" + mbti +
                ", interestsHobbies=" + interestsHobbies +
                ", favoriteStars=" + favoriteStars +
                ", favoriteFoods=" + favoriteFoods +
                '}';
    }
}
