package cz.lanvonix.app.provider.entities;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * A list of questions linked by nextId and, for Q_1Ns, by the nextId of each option.
 */
public class QuestionsPojo extends LinkedList<QuestionPojo> {
    private static final long serialVersionUID = 7379969876428883017L;

    /**
     * Linear search that returns null when no question matches. Every question in the list must
     * have a non-null id.
     */
    public QuestionPojo getQuestionById(Long id) {
        QuestionPojo ret = null;
        for (QuestionPojo q : this) {
            if (q.getId().equals(id)) {
                ret = q;
                break;
            }
        }
        return ret;
    }

    /**
     * Example: with A->B and B->C, the referenced set is {B, C, null}, so A is returned. When
     * several questions are unreferenced, the earliest in list order wins. When every question is
     * referenced, null is returned.
     */
    public QuestionPojo getFirstQuestion() {
        // Problem naleznout prvni otazku. Je idecka, na ktere se nekdo odkazuje
        HashSet<Long> idckaNaKtereSeNekdoOdkazuje = new HashSet<Long>();
        for (QuestionPojo otazka : this) {
            idckaNaKtereSeNekdoOdkazuje.add(otazka.getNextId());
            if (otazka.getType() == QuestionPojo.Type.Q_1Ns) {
                for (OptionPojo moznost : otazka.getOptions()) {
                    if (moznost.getNextId() != null)
                        idckaNaKtereSeNekdoOdkazuje.add(moznost.getNextId());
                }
            }
        }

        for (QuestionPojo otazka : this) {
            if (!idckaNaKtereSeNekdoOdkazuje.contains(otazka.getId())) {
                return otazka;
            }
        }
        return null;
    }

    /*
     * Vraci otazku, kterou by uzivatel zobrazil pokud by klikl na zpet ze stranky otazky otazkaZDetailu
     * 
     * Vrati null pokud zpet klika z prvni otazky. 
     * Vrati viditelnou pokud zpet klika z viditelne otazky
     * Pokud uzivatel zpet klika z neviditelne otazky,
     *   ke ktere se prave nedostal pres krizovatku ale treba pres viditelnou otazku,
     *   tak by ta otazka neskocila
     */
    public QuestionPojo revertFromQuestion(QuestionPojo otazkaZDetailu) {
        QuestionPojo pocatecniOtazka = this.getFirstQuestion();
        QuestionPojo predchoziOtazka = null;
        List<QuestionPojo> otazkyKtereUzivatelProsel = new LinkedList<QuestionPojo>();
        // Assumes the chain has no cycle that bypasses otazkaZDetailu, otherwise this loop never
        // ends.
        while (pocatecniOtazka != null
                && !otazkaZDetailu.getId().equals(pocatecniOtazka.getId())) {
            otazkyKtereUzivatelProsel.add(pocatecniOtazka);
            Long nextId = pocatecniOtazka.computeNextQuestionId();
            // A null next id, or an id not found in the list, stops the walk and returns the last
            // question whose next id was followed.
            if (nextId != null) {
                predchoziOtazka = pocatecniOtazka;
                pocatecniOtazka = this.getQuestionById(pocatecniOtazka
                        .computeNextQuestionId());
            } else {
                break;
            }
        }
        return predchoziOtazka;
    }

    /**
     * After this, every Q_1Ns question yields a null next id, so revertFromQuestion stops at the
     * first Q_1Ns on the path.
     */
    public void resetResults() {
        for (QuestionPojo q : this) {
            q.setResults(null);
        };
    }
}
