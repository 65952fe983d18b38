/*
 * Two selection modes, single choice or multiple choice, as enum constants.
 */
package app.hero;

public enum ChoiceMode {

    SINGLE_CHOICE,
    MULTIPLE_CHOICE;

    ChoiceMode() {
    }
}
